package it.jalvatia.android.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.melretec.location.data.model.UserLocation
import es.galrobex.android.R
import it.jalvatia.android.DCApplication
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

    /** The GPS is asked for the position: the keyboard makes way for the wait. */
    @JvmStatic
    fun onGpsLocationRequested(activity: Activity) = DistanceFormatter.hideKeyboard(activity)

    @JvmStatic
    fun onGpsLocationFailed(activity: Activity) = showMessage(activity, activity.getString(R.string.message_error_gps_location_error))

    /** The GPS fix becomes the user's position. */
    @JvmStatic
    fun onGpsLocationReceived(activity: Activity, location: UserLocation) =
        DCApplication.getInstance().locationHandler.setCurrentLocation(location)

    @JvmStatic
    fun showMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
