package it.jalvatia.android.ui.mainscreen

import es.galrobex.android.R
import it.jalvatia.android.utils.ActivityHelper
import it.jalvatia.android.utils.permissions.location.LocationPermissionSource
import kotlinx.coroutines.flow.FlowCollector

/** A Play services error code: the user is told the location needs Google Play services. */
class PlayServicesErrorCollector(private val activity: MainActivity) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        ActivityHelper.showMessage(activity, activity.getString(R.string.play_services_error, value))
    }
}

/** Another location mode shows the place known for it. */
class LocationModeCollector(private val activity: MainActivity) : FlowCollector<MainViewModel.LocationMode> {
    override suspend fun emit(value: MainViewModel.LocationMode) {
        activity.onSettingsChanged()
    }
}

/** Someone asked for the location permission: the main screen requests it. */
class NotifyPermissionCollector(private val activity: MainActivity) : FlowCollector<LocationPermissionSource> {
    override suspend fun emit(value: LocationPermissionSource) {
        activity.locationPermissionManager.requestPermission(value)
    }
}

/** A loaded location is shown in the toolbar. */
class LocationStatusCollector(private val activity: MainActivity) : FlowCollector<MainViewModel.LocationStatus> {
    override suspend fun emit(value: MainViewModel.LocationStatus) {
        if (value is MainViewModel.LocationStatus.Loaded) activity.onPositionUpdated(value.location)
    }
}

/** In the first session the ghost-over ad is prepared. */
class InitGhostOverCollector(private val activity: MainActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) activity.sharedViewModel.initGhostOver(activity)
    }
}
