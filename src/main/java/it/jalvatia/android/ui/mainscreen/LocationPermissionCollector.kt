/*
 * Forwards each collected permission source to the activity's location permission manager, so each
 * emission makes one requestPermission call with that source.
 */
package it.jalvatia.android.ui.mainscreen

import it.jalvatia.android.utils.permissions.location.LocationPermissionSource
import kotlinx.coroutines.flow.FlowCollector

class LocationPermissionCollector(private val activity: MainActivity) : FlowCollector<LocationPermissionSource> {
    override suspend fun emit(value: LocationPermissionSource) {
        activity.locationPermissionManager.requestPermission(value)
    }
}
