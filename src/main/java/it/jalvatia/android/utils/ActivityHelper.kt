package it.jalvatia.android.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.widget.Toast
import com.melretec.location.data.model.UserLocation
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

    @JvmStatic
    fun showMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /** A GPS position is about to be read: the enabled providers are asked for a fresh fix. */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun prepareGpsPosition(activity: Activity) {
        val locationManager = activity.getSystemService(LocationManager::class.java)
        locationManager.getProviders(true).forEach { provider ->
            runCatching { locationManager.requestSingleUpdate(provider, LocationListener { }, Looper.getMainLooper()) }
        }
    }

    /** The device's position becomes the user's place; the main screen names it when it loads it. */
    @JvmStatic
    fun setGpsPosition(activity: Activity, location: UserLocation) {
        DCApplication.getInstance().locationHandler.setCurrentLocation(location)
    }
}
