package it.jalvatia.android.ui.mainscreen

import kotlinx.coroutines.flow.FlowCollector

/** Another location mode shows the place known for it. */
class LocationModeCollector(private val activity: MainActivity) : FlowCollector<MainViewModel.LocationMode> {
    override suspend fun emit(value: MainViewModel.LocationMode) {
        activity.onSettingsChanged()
    }
}

/** A loaded location is shown in the toolbar, then refreshes the user and is tracked. */
class LocationStatusCollector(private val activity: MainActivity) : FlowCollector<MainViewModel.LocationStatus> {
    override suspend fun emit(value: MainViewModel.LocationStatus) {
        if (value is MainViewModel.LocationStatus.Loaded) {
            activity.onPositionUpdated(value.location)
            UserLocationCollector(activity).emit(value.location)
        }
    }
}

/** In the first session the ghost-over ad is prepared. */
class InitGhostOverCollector(private val activity: MainActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) activity.sharedViewModel.initGhostOver(activity)
    }
}
