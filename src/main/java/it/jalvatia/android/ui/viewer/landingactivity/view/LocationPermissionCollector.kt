/*
 * Hands each LocationEvent from a flow to LocationEventRouter together with the activity, keeping
 * no state and dropping no events.
 */
package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.utils.permissions.location.LocationEvent
import it.jalvatia.android.utils.permissions.location.LocationEventRouter
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects location permission-related events and routes them together with the activity.
 *
 */
internal class LocationPermissionCollector(
    private val activity: LandingFlyerActivity
) : FlowCollector<LocationEvent> {

    override suspend fun emit(value: LocationEvent) {
        onLocationPermission(value)
    }

    private fun onLocationPermission(event: LocationEvent) {
        // Events are routed one at a time, in the order the flow emits them.
        LocationEventRouter.route(
            event = event,
            caller = activity
        )
    }

}
