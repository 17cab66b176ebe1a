package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.RetailerState
import kotlinx.coroutines.flow.FlowCollector

class ScreenStateCollector(
    private val activity: LandingFlyerActivity,
) : FlowCollector<RetailerState> {

    override suspend fun emit(value: RetailerState) {
        // The state is stored first so that render draws this retailer state, not the previous
        // one.
        activity.screenController.setRetailerState(value)
        activity.screenController.render()
    }
}
