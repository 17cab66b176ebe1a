package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.ui.preferredretailers.PreferredRetailersMenu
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

    private suspend fun handleToggleState(toggleState: PreferredRetailersToggleState) {
        // On Error, the landing view model handles the failure and re-notifies the toggle view
        // model once its progress finishes. On Selected, the preferred retailers menu opens
        // anchored on the viewer container.
        when (toggleState) {
            is PreferredRetailersToggleState.Error ->
                activity.viewModel.handleToggleError(
                    error = toggleState.error,
                    onProgressFinished = { activity.preferredRetailersToggleViewModel.onPreferredRetailersToggled() }
                )
            is PreferredRetailersToggleState.Selected ->
                PreferredRetailersMenu.show(
                    activity = activity,
                    retailerId = toggleState.retailerId,
                    view = activity.binding.containerViewer,
                    menuHost = activity.screenController.getMenuHost(),
                    onShowProgress = { activity.viewerSharedViewModel.onSharedViewerAction() }
                )
        }
    }

}
