package it.jalvatia.android.ui.mainscreen.highlight.locationreminder

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import com.melretec.location.data.model.LocationState
import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.dvc.SfTrackerHolder
import it.jalvatia.android.DCApplication
import it.jalvatia.android.utils.permissions.location.LocationPermissionSource
import it.jalvatia.android.utils.permissions.location.coroutines.LocationPermissionEventBus
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

enum class LocationReminderEvent { BANNER, CLOSE }

/**
 * The location reminder over the highlights: it tells the user that the app has only the
 * approximate position, or that the device is far from the place the flyers are for.
 */
class LocationReminderViewModel : ViewModel() {

    private val events = MutableSharedFlow<LocationReminderEvent>(extraBufferCapacity = 2)

    fun locationFlow(): Flow<LocationState> = flow { emit(currentState()) }

    fun pairFlow(): Flow<Pair<LocationReminderEvent, LocationState>> = events.map { it to currentState() }

    fun onShown() {
        events.tryEmit(LocationReminderEvent.BANNER)
    }

    fun onBannerShown() = track("shown")

    fun onBannerLocationShown() = track("location_shown")

    fun onDismissRequested() {
        track("dismissed")
        events.tryEmit(LocationReminderEvent.CLOSE)
    }

    /** The user asks how to put it right: the main screen asks for the location permission. */
    fun onInfoRequested() {
        track("info")
        LocationPermissionEventBus.requestPermission(LocationPermissionSource.ADDON_BANNER)
    }

    private fun track(action: String) =
        SfTrackerHolder.getTracker().track(TrackerEvent("location_reminder", "action" to action))

    @SuppressLint("MissingPermission")
    private fun currentState(): LocationState {
        val app = DCApplication.getInstance()
        val place = app.locationHandler.getCurrentLocation() ?: return LocationState.UnknownLocation
        val fine = ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!fine) return if (coarse) LocationState.NoPreciseLocation else LocationState.UnknownLocation
        val locationManager = app.getSystemService(LocationManager::class.java)
        val fix = locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            ?: return LocationState.UnknownLocation
        val meters = FloatArray(1).also { Location.distanceBetween(place.latitude, place.longitude, fix.latitude, fix.longitude, it) }[0].toInt()
        if (meters < FAR_METERS) return LocationState.UnknownLocation
        return LocationState.DistanceLocation(
            meters,
            LocationState.Area(place.displayName),
            LocationState.Area(Locale("", app.country().code).displayCountry)
        )
    }

    private companion object {
        /** Nearer than this, the device counts as at the user's place. */
        const val FAR_METERS = 5_000
    }
}

/** A reminder put in a screen follows the lifecycle of the screen (or fragment) it is shown in. */
internal fun onReminderViewAttached(view: LocationReminderView) {
    view.findViewTreeLifecycleOwner()?.let { view.setLifecycleScope(it.lifecycleScope) }
}
