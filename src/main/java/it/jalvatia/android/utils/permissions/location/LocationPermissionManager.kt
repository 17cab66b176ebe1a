package it.jalvatia.android.utils.permissions.location

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.google.android.material.snackbar.Snackbar
import es.galrobex.android.R
import it.jalvatia.android.utils.permissions.PermissionManager

/** A banner asking for the location permission: its button and description texts. */
data class PermissionBanner(val buttonText: Int, val description: Int)

/** What a screen shows to ask for the location permission, and the way to the app's settings. */
interface LocationPermissionManager {
    fun getPermissionBanner(type: LandingPermissionType): PermissionBanner?
    fun openSettings(activity: Activity)
}

class LocationPermissionManagerImpl(
    private val checker: LocationPermissionChecker,
    private val permissions: PermissionManager
) : LocationPermissionManager {

    /** The location settings banner; with the location allowed while in use, it asks for it all the time. */
    override fun getPermissionBanner(type: LandingPermissionType): PermissionBanner? = when (type) {
        LandingPermissionType.LOCATION_SETTINGS -> PermissionBanner(
            if (checker.isGranted() && !permissions.hasBackgroundLocationPermission()) R.string.location_settings_permission_always
            else R.string.location_settings_permission_allow,
            R.string.location_settings_permission_description
        )
        // The landings show their texts in LandingPermissionActivity, not as a banner.
        else -> null
    }

    override fun openSettings(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}

/** The location was denied for good: only the app's settings can allow it now. */
object LocationPermissionRationale {
    @JvmStatic
    fun show(activity: Activity, view: View, manager: LocationPermissionManager) {
        Snackbar.make(view, R.string.location_settings_permission_denied, Snackbar.LENGTH_LONG)
            .setAction(R.string.location_settings_permission_settings) { manager.openSettings(activity) }
            .show()
    }
}
