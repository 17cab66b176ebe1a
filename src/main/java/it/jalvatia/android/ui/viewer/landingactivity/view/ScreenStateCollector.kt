/*
 * Passes each retailer state emitted by the flow to the screen controller, which updates the
 * toolbar from it.
 */
package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.RetailerState
import kotlinx.coroutines.flow.FlowCollector

class ScreenStateCollector(
    private val activity: LandingFlyerActivity,
) : FlowCollector<RetailerState> {

    override suspend fun emit(value: RetailerState) {
        activity.screenController.value.updateToolbar(value)
    }
}
