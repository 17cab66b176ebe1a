package it.jalvatia.android.ui.mainscreen.landingpermission

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.melretec.location.data.model.UserLocation
import it.jalvatia.android.DCApplication
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.utils.permissions.location.LOCATION_PERMISSION_REQUEST
import it.jalvatia.android.utils.permissions.location.LocationEvent
import it.jalvatia.android.utils.permissions.location.LocationPermissionController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The permission landing: the primary button asks for the permission (or opens the app's settings
 * when it was refused for good); a grant reads the device's position, a refusal closes the landing.
 */
class LandingPermissionViewModel(
    private val controller: LocationPermissionController,
    private val landingType: LandingMode?
) : ViewModel() {

    private val finish = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val openSettings = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val permissionResponse = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val requestLocation = MutableSharedFlow<LocationEvent>(extraBufferCapacity = 1)

    val finishEvent: SharedFlow<Unit> = finish
    val openSettingsEvent: SharedFlow<Unit> = openSettings
    val permissionResponseEvent: SharedFlow<Unit> = permissionResponse
    val requestLocationEvents: SharedFlow<LocationEvent> = requestLocation

    /** The privacy page the description links to, as the server gives it. */
    var linkUrl: String? = null
        private set

    init {
        viewModelScope.launch {
            linkUrl = withContext(Dispatchers.IO) {
                runCatching { ApiClient.get("gdpr").asJsonObject.get("privacyUrl")?.asString }.getOrNull()
            }
        }
    }

    fun onPrimaryButtonClick() {
        if (landingType == LandingMode.DONT_ASK_AGAIN) openSettings.tryEmit(Unit)
        else requestLocation.tryEmit(LocationEvent.requestFor(landingType == LandingMode.REMINDER_BACKGROUND))
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode != LOCATION_PERMISSION_REQUEST) return
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) permissionResponse.tryEmit(Unit) else finish.tryEmit(Unit)
    }

    /** Back from the app's settings: the position is read if the permission is now granted. */
    fun onSettingsResult() {
        if (controller.isGranted()) permissionResponse.tryEmit(Unit) else finish.tryEmit(Unit)
    }

    /** The device's latest fix of its enabled providers, or null when it has none. */
    @SuppressLint("MissingPermission")
    suspend fun getGpsPosition(): UserLocation? = withContext(Dispatchers.Main) {
        val locationManager = DCApplication.getInstance().getSystemService(LocationManager::class.java)
        locationManager.getProviders(true)
            .mapNotNull { runCatching { locationManager.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
            ?.let { UserLocation(it.latitude, it.longitude, null) }
    }

    fun onGpsPositionHandled() {
        finish.tryEmit(Unit)
    }
}

class LandingViewModelFactory(
    private val controller: LocationPermissionController,
    private val landingType: LandingMode?
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LandingPermissionViewModel(controller, landingType) as T
}
