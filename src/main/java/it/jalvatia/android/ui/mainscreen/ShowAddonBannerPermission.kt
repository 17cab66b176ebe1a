/*
 * Requests location permission for the add-on banner through the activity's location permission
 * manager.
 */
package it.jalvatia.android.ui.mainscreen

import it.jalvatia.android.utils.permissions.location.LocationPermissionSource

private suspend fun MainActivity.showAddonBannerPermission() {
    locationPermissionManager.requestPermission(LocationPermissionSource.ADDON_BANNER)
}
