package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.ScreenMode
import kotlinx.coroutines.flow.FlowCollector

class ViewModelActionCollector(
    private val activity: LandingFlyerActivity,
) : FlowCollector<ScreenMode> {

    /**
     * Each emitted screen mode is first recorded in the view model, then applied to the UI by the
     * screen controller.
     */
    override suspend fun emit(value: ScreenMode) {
        activity.viewModel.setMode(value)
        activity.screenController.value.applyMode(value)
    }
}
