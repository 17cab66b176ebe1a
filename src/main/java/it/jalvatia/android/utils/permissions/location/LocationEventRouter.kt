package it.jalvatia.android.utils.permissions.location

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat

/** What a screen must do about the location permission. */
sealed class LocationEvent {
    /** Ask for it. */
    object RequestPermission : LocationEvent()

    /** The system will not ask again: open the app's system settings. */
    object OpenSettings : LocationEvent()
}

object LocationEventRouter {
    fun route(event: LocationEvent, caller: Activity) {
        when (event) {
            LocationEvent.RequestPermission ->
                ActivityCompat.requestPermissions(caller, LOCATION_PERMISSIONS, LOCATION_PERMISSION_REQUEST)
            LocationEvent.OpenSettings ->
                caller.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", caller.packageName, null)))
        }
    }
}
