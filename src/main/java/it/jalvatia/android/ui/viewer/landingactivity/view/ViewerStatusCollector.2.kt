package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.ViewerStatus
import kotlinx.coroutines.flow.FlowCollector

class ViewerStatusCollector(
    private val activity: LandingFlyerActivity,
) : FlowCollector<ViewerStatus> {

    override suspend fun emit(value: ViewerStatus) {
        // Every status is forwarded together with pushIdOf, read fresh at each emission.
        activity.screenController.handleViewerStatus(activity.pushIdOf, value)
    }
}
