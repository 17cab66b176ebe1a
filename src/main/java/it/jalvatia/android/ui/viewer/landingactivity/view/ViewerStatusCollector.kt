package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.ui.viewer.shared.status.ViewerStatus
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects viewer status changes and updates the screen controller accordingly.
 *
 */
internal class ViewerStatusCollector(
    private val activity: LandingFlyerActivity
) : FlowCollector<ViewerStatus> {
    override suspend fun emit(value: ViewerStatus) {
        onViewerStatus(value)
    }

    /**
     * Statuses are applied in emission order with no filtering, so a repeated status is applied
     * again.
     */
    private fun onViewerStatus(status: ViewerStatus) {
        activity.screenController.setViewerStatus(status)
    }
}
