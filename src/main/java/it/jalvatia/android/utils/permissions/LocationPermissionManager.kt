/*
 * Tells whether the app holds either location permission, checked against the application unless
 * another Context is passed in.
 */
package it.jalvatia.android.utils.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import it.jalvatia.android.DCApplication
import it.jalvatia.android.utils.permissions.location.LOCATION_PERMISSIONS
import it.jalvatia.android.utils.permissions.location.LocationPermissionChecker

/** Whether the app holds a location permission. */
class LocationPermissionManager(private val context: Context = DCApplication.getInstance()) : LocationPermissionChecker {

    /**
     * any: coarse alone is enough, so fine denied with coarse granted still gives true.
     */
    override fun isGranted() = LOCATION_PERMISSIONS.any {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Gives the same answer as isGranted under a second name.
     */
    fun hasLocationPermission() = isGranted()
}
