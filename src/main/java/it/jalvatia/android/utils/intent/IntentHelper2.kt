package it.jalvatia.android.utils.intent

import android.app.Activity

/** Results and intents the screens share. */
object IntentHelper2 {
    /** The screen ends without a result: the caller sees RESULT_CANCELED. */
    @JvmStatic
    fun cancelResult(activity: Activity) = activity.setResult(Activity.RESULT_CANCELED)
}
