package it.jalvatia.android.utils.intent

import android.app.Activity
import it.jalvatia.android.ui.mainscreen.MainScreenIntentBuilder

object IntentHelper {
    /** Opens the main screen on its home tab, above everything else in the task. */
    @JvmStatic
    fun goToHome(activity: Activity) {
        activity.startActivity(MainScreenIntentBuilder().context(activity).defaults().flags().build())
        activity.finish()
    }
}
