/*
 * Reports whether device location services are on, using LocationManager from Android P and the
 * secure LOCATION_MODE setting on older versions.
 */
package es.galrobex.android.presentation.utils

import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.provider.Settings

object SystemUtil {

    /**
     * Check if location service is enable
     */
    fun isLocationEnabled(context: Context?): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A null context or a missing service gives false.
            val lm = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            lm != null && lm.isLocationEnabled
        } else {
            // The default of 0 equals LOCATION_MODE_OFF, so a missing setting counts as disabled.
            Settings.Secure.getInt(
                context?.contentResolver,
                Settings.Secure.LOCATION_MODE, 0
            ) != Settings.Secure.LOCATION_MODE_OFF
        }
    }
}
