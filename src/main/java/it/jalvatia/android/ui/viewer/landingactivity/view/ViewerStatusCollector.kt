package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.ViewerStatus
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects viewer status changes and updates the screen controller accordingly.
 *
 */
class ViewerStatusCollector(
    private val activity: LandingFlyerActivity,
) : FlowCollector<ViewerStatus> {

    /**
     * Statuses are applied in emission order with no filtering, so a repeated status is applied
     * again.
     */
    override suspend fun emit(value: ViewerStatus) {
        activity.screenController.value.updateStatusViewer(value)
    }
}
