package it.jalvatia.android.ui.viewer.landingactivity.view

import kotlinx.coroutines.flow.FlowCollector

class ContainerViewerCollector(
    private val activity: LandingFlyerActivity,
) : FlowCollector<Unit> {

    /**
     * Every emission asks for location permission, whatever its value.
     */
    override suspend fun emit(value: Unit) {
        activity.locationPermissionRequester.value.requestLocationPermission()
    }
}
