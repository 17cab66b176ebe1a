/*
 * Requests location permission with the system settings source through the activity's location
 * permission manager.
 */
package it.jalvatia.android.ui.mainscreen

import it.jalvatia.android.utils.permissions.location.LocationPermissionSource

private suspend fun MainActivity.showSystemSettingsPermission() {
    this.locationPermissionManager.requestPermission(LocationPermissionSource.SYSTEM_SETTINGS)
}
