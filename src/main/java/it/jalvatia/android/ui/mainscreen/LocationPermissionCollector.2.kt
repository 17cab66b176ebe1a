package it.jalvatia.android.ui.mainscreen

import it.jalvatia.android.utils.permissions.location.LocationEvent
import it.jalvatia.android.utils.permissions.location.LocationEventRouter
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards every collected location event, unfiltered, to the router along with the hosting
 * activity.
 */
internal class LocationPermissionCollector(
    private val activity: MainActivity
) : FlowCollector<LocationEvent> {
    override suspend fun emit(value: LocationEvent) {
        LocationEventRouter.route(value, activity)
    }
}
