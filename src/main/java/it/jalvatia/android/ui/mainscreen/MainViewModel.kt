/*
 * Keeps the main screen's location status and mode in flows the screen collects, and records setup
 * steps as booleans in the app preferences. loadUserLocation sets the status to Loading, then to
 * Loaded or Failed from the LocationHandler's result.
 */
package it.jalvatia.android.ui.mainscreen

import androidx.lifecycle.ViewModel
import com.melretec.location.data.model.UserLocation
import com.melretec.location.position.LocationHandler
import it.jalvatia.android.data.bus.EventBus
import it.jalvatia.android.data.local.preference.appPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/** The main screen's state: the user's location, its status and mode, and setup. */
class MainViewModel(private val locationHandler: LocationHandler) : ViewModel() {

    enum class LocationMode { AUTOMATIC, MANUAL }

    sealed class LocationStatus {
        object Loading : LocationStatus()
        data class Loaded(val location: UserLocation) : LocationStatus()
        data class Failed(val error: Throwable) : LocationStatus()
    }

    /**
     * Starts at Loading, so a collector has a status before any load. A StateFlow keeps only the
     * latest value, so a late collector gets the last result.
     */
    private val locationStatus = MutableStateFlow<LocationStatus>(LocationStatus.Loading)
    private val locationMode = MutableStateFlow(LocationMode.AUTOMATIC)
    /**
     * No replay and no buffer, so a value reaches only collectors active when it is emitted.
     */
    private val playServicesError = MutableSharedFlow<Int>()

    /** The main screen has been opened: the home setup counts as done from now on. */
    fun start() = appPreferences().edit().putBoolean("main_started", true).apply()

    fun onSetupCompleted() = appPreferences().edit().putBoolean("setup_completed", true).apply()

    fun observeGooglePlayServicesError(): Flow<Int> = playServicesError

    fun observeLocationMode(): Flow<LocationMode> = locationMode

    fun observeLocationStatus(): Flow<LocationStatus> = locationStatus

    /**
     * Returns the handler's Result unchanged; the status is set along the way, so each new call
     * first goes back to Loading.
     */
    suspend fun loadUserLocation(): Result<UserLocation> {
        locationStatus.value = LocationStatus.Loading
        return locationHandler.load().onSuccess {
            locationStatus.value = LocationStatus.Loaded(it)
            // Only on success, and after the status is Loaded, true is also published on the app's
            // EventBus.
            EventBus.publish(true)
        }
            .onFailure { locationStatus.value = LocationStatus.Failed(it) }
    }
}
