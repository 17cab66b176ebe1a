package it.jalvatia.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import it.jalvatia.android.data.local.preference.appPreferences
import it.jalvatia.android.ui.splashsequantial.SplashSequentialActivity

object ActivityHelper {
    /** A screen opened before the first steps were done sends the user back to them. */
    @JvmStatic
    fun ensureSetup(activity: Activity) {
        if (!appPreferences().getBoolean("splash_country", false)) {
            activity.startActivity(Intent(activity, SplashSequentialActivity::class.java))
            activity.finish()
        }
    }

    @JvmStatic
    fun showMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
