package it.jalvatia.android.utils.permissions.location

import android.Manifest
import android.app.Activity
import androidx.core.app.ActivityCompat
import es.galrobex.android.R
import it.jalvatia.android.utils.permissions.PermissionsHandler

/** The screens that tell the user why the app wants the location, and what it asks for there. */
enum class LandingPermissionType {
    LANDING_USER_DENIED_FOREVER,
    LANDING_REMINDER_BACKGROUND,
    LANDING_FINE_PERMISSION,
    LANDING_LAST_TIME_FINE_PERMISSION,
    LOCATION_SETTINGS
}

/** The texts of a permission landing: subtitle and dismiss link may be missing. */
data class LandingPermissionState(
    val subtitle: Int?,
    val description: Int,
    val buttonText: Int,
    val dismissText: Int?
)

/** The texts a landing shows: a permission refused for good sends the user to the app's settings. */
class LandingPermissionStateProvider(
    private val permissions: PermissionsHandler,
    private val checker: LocationPermissionChecker
) {
    fun getState(type: LandingPermissionType): LandingPermissionState? = when (type) {
        LandingPermissionType.LANDING_USER_DENIED_FOREVER -> LandingPermissionState(
            R.string.landing_permission_denied_subtitle,
            R.string.landing_permission_description,
            if (LOCATION_PERMISSIONS.all { permissions.isPermanentlyDenied(it) }) R.string.landing_permission_settings_button
            else R.string.landing_permission_allow_button,
            R.string.landing_permission_dismiss
        )
        LandingPermissionType.LANDING_REMINDER_BACKGROUND -> LandingPermissionState(
            R.string.landing_permission_background_subtitle,
            R.string.landing_permission_description,
            R.string.landing_permission_allow_button,
            R.string.landing_permission_dismiss
        )
        LandingPermissionType.LANDING_FINE_PERMISSION, LandingPermissionType.LANDING_LAST_TIME_FINE_PERMISSION -> LandingPermissionState(
            if (checker.isGranted()) R.string.landing_permission_precise_subtitle else null,
            R.string.landing_permission_description,
            R.string.landing_permission_precise_button,
            if (type == LandingPermissionType.LANDING_LAST_TIME_FINE_PERMISSION) null else R.string.landing_permission_dismiss
        )
        LandingPermissionType.LOCATION_SETTINGS -> null
    }
}

/** What a screen is asked to do about the location permission. */
sealed class LocationEvent {
    /** The system is to ask the user for these permissions. */
    class RequestPermission(val permissions: Array<String>, val requestCode: Int = LOCATION_PERMISSION_REQUEST) : LocationEvent()

    companion object {
        /** The permissions a landing asks for: the background location, or the precise one. */
        fun requestFor(background: Boolean) = RequestPermission(
            if (background) arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION) else LOCATION_PERMISSIONS
        )
    }
}

/** Carries out a location event on the screen it came from. */
object LocationEventRouter {
    fun route(event: LocationEvent, caller: Activity) {
        when (event) {
            is LocationEvent.RequestPermission -> ActivityCompat.requestPermissions(caller, event.permissions, event.requestCode)
        }
    }
}
