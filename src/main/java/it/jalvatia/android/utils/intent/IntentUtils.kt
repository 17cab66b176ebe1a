package it.jalvatia.android.utils.intent

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import timber.log.Timber

object IntentUtils {
    /** Starts the intent; no app answering it is logged, not thrown. */
    @JvmStatic
    fun startActivitySafely(context: Context, intent: Intent): Boolean = try {
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        Timber.w(e)
        false
    }
}
