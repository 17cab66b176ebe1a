package it.jalvatia.android.utils.events

import com.melretec.location.data.model.TrackedLocation
import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.dvc.SfTrackerHolder
import it.jalvatia.android.utils.permissions.PermissionsHandler
import it.jalvatia.android.utils.permissions.location.LOCATION_PERMISSIONS

/** Where the user's place came from: the device's position (permission granted) or the server's guess. */
enum class TrackingSource {
    GPS, SERVER;

    companion object {
        fun from(permissions: PermissionsHandler) = if (LOCATION_PERMISSIONS.any { permissions.isGranted(it) }) GPS else SERVER
    }
}

/** Tracks each place the main screen loads for the user. */
object LocationEventTracker {
    fun track(source: TrackingSource, location: TrackedLocation) {
        SfTrackerHolder.getTracker().track(
            TrackerEvent("user_location", "source" to source.name, "lat" to location.latitude, "lng" to location.longitude, "name" to location.name)
        )
    }
}
