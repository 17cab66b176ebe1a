package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.ui.preferredretailers.viewmodel.toggle.PreferredRetailersToggleState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects preferred retailer toggle states and chooses the appropriate UI feedback for each state.
 *
 */
internal class PreferredRetailerToggleCollector(
    private val activity: LandingFlyerActivity
) : FlowCollector<PreferredRetailersToggleState> {

    /**
     * Each state is handled fully before the next is received, because emit suspends the upstream
     * flow until it returns.
     */
    override suspend fun emit(value: PreferredRetailersToggleState) {
        handleToggleState(value)
    }

    private fun handleToggleState(toggleState: PreferredRetailersToggleState) {
        // The screen controller shows the message of a done toggle, or the error with its retry.
        activity.screenController.value.onPreferredRetailerEvent(toggleState)
    }

}
