/*
 * Implements PositionManager on top of the application's state. Stored positions go through
 * app.locationHandler, both when they are read and when a manual pick is saved. A GPS request
 * checks the permissions and the GPS provider, waits for one fix, asks the server to name the
 * place, and accepts it only inside the chosen country. Every failure along that path comes back
 * as a failed Result, not as a thrown exception. ClientInfo joins the install id, the country code
 * and the current position. Instances come only from create().
 */
package it.jalvatia.android.utils.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.melretec.core.Country
import com.melretec.location.data.model.LocationSource
import com.melretec.location.data.model.UserLocation
import com.melretec.location.data.model.locationexception.GpsDisabledException
import com.melretec.location.data.model.locationexception.GpsPermissionDeniedException
import com.melretec.location.data.model.locationexception.WrongCountryException
import com.melretec.location.data.model.mapsgeolocation.Prediction
import com.melretec.location.position.PositionManager
import it.jalvatia.android.DCApplication
import it.jalvatia.android.analytics.install.InstallAnalytics
import it.jalvatia.android.data.remote.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/** Who and where the client is, for the servers: installation, country and the user's position. */
data class ClientInfo(val installId: String, val country: String, val location: UserLocation?)

/** Reads the user's position and the client's identity from the program's state, and sets the position. */
class LocationPositionFactory private constructor(private val app: DCApplication) : PositionManager {

    /** The country the user chose. */
    val country: Country?
        get() = app.country()

    /**
     * Read on every call from the application's location handler, the same one setManualLocation
     * writes to.
     */
    fun userLocation(): UserLocation? = app.locationHandler.getCurrentLocation()

    /**
     * The location part is null when the handler has no position; the other fields come from the
     * installation and the chosen country.
     */
    fun clientInfo(): ClientInfo? = ClientInfo(InstallAnalytics.installId(), app.country().code, userLocation())

    /**
     * Looked up from the application on each access, not cached.
     */
    private val locationManager: LocationManager
        get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * The last location is the stored position that userLocation reads, not a fresh fix.
     */
    override fun getLastLocation(): UserLocation? = userLocation()

    /**
     * Only the GPS provider counts, so a device with just network location on is reported as
     * disabled.
     */
    override fun isGpsEnabled(): Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    /** RESOLUTION_REQUIRED: the user has to turn the location on in the settings. */
    override suspend fun requestGpsLocation(): Result<UserLocation> = runCatching {
        // Either permission is enough: the request fails with GpsPermissionDeniedException only
        // when both fine and coarse are missing, before the provider is checked.
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) throw GpsPermissionDeniedException()
        // Status code 6 is the code LocationSettingsResolver.resolve requires, so the wrapped
        // ApiException can be handed to it to open the location settings.
        if (!isGpsEnabled()) throw GpsDisabledException(ApiException(Status(6, "location is off")))
        // Suspends until one fix arrives; cancelling the caller stops the listening.
        val fix = nextGpsFix()
        // The server names the place and tells the country it is in.
        val place = withContext(Dispatchers.IO) { ApiClient.get("position?lat=${fix.latitude}&lng=${fix.longitude}").asJsonObject }
        // An absent key gives null here rather than an exception.
        val countryCode = place["countryCode"]?.asString
        // Example: the chosen code is "IT" and the server answers "ES" or nothing at all; the
        // result is a failure with WrongCountryException carrying that code, possibly null.
        if (countryCode != app.country().code) throw WrongCountryException(countryCode)
        // The display name may be null; any exception thrown above ends as Result.failure through
        // runCatching.
        UserLocation(fix.latitude, fix.longitude, place["displayName"]?.asString, LocationSource.GPS)
    }

    /**
     * The callers check the permissions first; the deprecated single-update API delivers one fix.
     */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    private suspend fun nextGpsFix(): Location = suspendCancellableCoroutine { continuation ->
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // Guarded so that a fix arriving after cancellation does not resume a finished
                // continuation.
                if (continuation.isActive) continuation.resume(location)
            }
            // Only the fix matters, so provider status changes are ignored.
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        // With the approximate permission only, the network provider gives the fix, when it is on.
        val provider = if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        ) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        // Callbacks run on the main looper. Example: with coarse permission only and network
        // location on, NETWORK_PROVIDER is used; with the fine permission, or with network
        // location off, GPS_PROVIDER is used.
        locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper())
        // Cancelling the coroutine unregisters the listener, so no update arrives after the caller
        // has gone.
        continuation.invokeOnCancellation { locationManager.removeUpdates(listener) }
    }

    /**
     * Replaces the stored position with the chosen prediction, tagged MANUAL; it is not checked
     * against the chosen country.
     */
    override suspend fun setManualLocation(prediction: Prediction) {
        app.locationHandler.setCurrentLocation(UserLocation(prediction.latitude, prediction.longitude, prediction.name, LocationSource.MANUAL))
    }

    companion object {
        /**
         * The constructor is private, so every instance is built on the application singleton.
         */
        @JvmStatic
        fun create() = LocationPositionFactory(DCApplication.getInstance())
    }
}
