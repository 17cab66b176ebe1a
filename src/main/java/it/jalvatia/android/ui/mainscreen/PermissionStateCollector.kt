/*
 * Collects location permission states and acts on the activity: full or foreground-only access
 * starts setup, while no access or a blocked request opens the location settings dialog.
 */
package it.jalvatia.android.ui.mainscreen

import it.jalvatia.android.utils.permissions.location.LocationPermissionState
import kotlinx.coroutines.flow.FlowCollector

internal class PermissionStateCollector(
    private val activity: MainActivity
) : FlowCollector<LocationPermissionState?> {
    override suspend fun emit(value: LocationPermissionState?) {
        when (value) {
            LocationPermissionState.ALL, LocationPermissionState.ONLY_FOREGROUND -> {
                activity.onSetupRequired()
            }

            LocationPermissionState.DONT_ASK_AGAIN_FOREGROUND, LocationPermissionState.DONT_ASK_AGAIN, LocationPermissionState.NONE -> {
                activity.showLocationSettingsDialog()
            }

            // Null values are ignored, so nothing happens until a real state arrives.
            null -> {}
        }
    }
}
