package it.jalvatia.android.utils.location

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat

/** Checks the device's location services for the home screen and reports what is wrong. */
interface LocationServicesHelper {
    var settingsRequiredCallback: (() -> Unit)?
    var requestFailedCallback: (() -> Unit)?
    fun show()
}

class LocationCallbackHelper(private val activity: Activity) : LocationServicesHelper {
    override var settingsRequiredCallback: (() -> Unit)? = null
    override var requestFailedCallback: (() -> Unit)? = null

    /** Location off: the settings are required; no location manager: the request failed. */
    override fun show() {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        when {
            manager == null -> requestFailedCallback?.invoke()
            !LocationManagerCompat.isLocationEnabled(manager) -> settingsRequiredCallback?.invoke()
        }
    }
}
