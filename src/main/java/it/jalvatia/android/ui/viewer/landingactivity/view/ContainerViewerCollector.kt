package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.utils.permissions.location.LocationPermissionHelper
import kotlinx.coroutines.flow.FlowCollector

class ContainerViewerCollector(
    private val activity: LandingFlyerActivity,
) : FlowCollector<Unit> {

    /**
     * Every emission asks for location permission, anchored to the viewer container view, whatever
     * its value.
     */
    override suspend fun emit(value: Unit) {
        LocationPermissionHelper.requestLocationPermission(
            activity,
            activity.binding.containerViewer,
            activity.locationPermissionRequester,
        )
    }
}
