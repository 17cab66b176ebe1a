/*
 * For each collected user location, clears the current mobile user session's user, then tracks a
 * location event built from the activity's permissions controller and the location mapped with the
 * activity's location handler.
 */
package it.jalvatia.android.ui.mainscreen

import com.melretec.location.data.model.UserLocation
import com.melretec.location.data.model.UserLocationMapper
import it.jalvatia.android.session.mobileuser.MobileUserSession
import it.jalvatia.android.utils.events.LocationEventTracker
import it.jalvatia.android.utils.events.TrackingSource
import kotlinx.coroutines.flow.FlowCollector

class UserLocationCollector(private val activity: MainActivity) : FlowCollector<UserLocation> {
    override suspend fun emit(value: UserLocation) {
        // This runs on every emission, even when the location matches the previous one.
        MobileUserSession.getUser().clear()
        LocationEventTracker.track(
            TrackingSource.from(
                activity.permissionsController,
            ),
            UserLocationMapper.map(value, activity.locationHandler),
        )
    }
}
