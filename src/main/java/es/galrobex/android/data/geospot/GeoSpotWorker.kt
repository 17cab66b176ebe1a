/*
 * A WorkManager worker that gets one high-accuracy location fix and restarts spot geofencing
 * around it when it is the first known fix or lies more than GeoSpot.MIN_METERS_TO_RESET metres
 * from the stored one. doWork launches awaitLocationUpdate on a main-thread scope. That method
 * loads the stored last location, registers a fused-location callback and suspends on a channel
 * until the callback sends a fix or null. Each location result also re-tracks the steps and spots
 * held by GeoSpotProvider. mLastLocation is read by the distance check and written by
 * startGeoSpot, so it is loaded before any comparison.
 */
package es.galrobex.android.data.geospot

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import es.galrobex.android.domain.repository.LocationRepository
import es.galrobex.android.domain.repository.UserRepository
import es.galrobex.android.presentation.utils.LogUtil
import es.galrobex.android.presentation.utils.PermissionUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.component.KoinComponent

class GeoSpotWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams),
        KoinComponent {
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mLocationRequest: LocationRequest? = null
    private var mLocationCallback: LocationCallback? = null
    private var mLastLocation: Location? = null

    private var userRepository: UserRepository = getKoin().get()
    private var locationRepository: LocationRepository = getKoin().get()
    private val workerScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * distanceTo gives metres. With no stored location the distance is null and nothing happens.
     * The test is strictly greater, so a move exactly at the threshold does not restart
     * geofencing.
     */
    private fun checkLocationsDistance(location: Location) {
        val distance = mLastLocation?.distanceTo(location)
        if (null != distance && distance > GeoSpot.MIN_METERS_TO_RESET) {
            startGeoSpot(location)
        }
    }

    /**
     * Steps are re-tracked before spots, both from one provider instance.
     */
    private fun checkSavedOfflineGeofences() {
        val geoSpotProvider = GeoSpotProvider(applicationContext)
        manageSteps(geoSpotProvider)
        manageSpots(geoSpotProvider)
    }

    private fun manageSpots(geoSpotProvider: GeoSpotProvider) {
        // A null list returns early, and an empty list tracks nothing.
        val spots = geoSpotProvider.spots ?: return
        if (spots.isNotEmpty()) {
            spots.forEach { GeoSpotUtil.trackSpot(applicationContext, it) }
        }
    }

    private fun manageSteps(geoSpotProvider: GeoSpotProvider) {
        val steps = geoSpotProvider.steps ?: return
        if (steps.isNotEmpty()) {
            GeoSpotUtil.trackSteps(applicationContext, steps, true)
        }
    }

    /**
     * Geofences start first. The fix is then persisted and cached, so later distance checks
     * measure from it.
     */
    private fun startGeoSpot(location: Location) {
        GeoSpot(applicationContext, location).startGeoSpot(GeoSpot.Type.SPOTS)
        userRepository.setLastLocation(location)
        mLastLocation = location
    }

    @SuppressLint("MissingPermission")
    suspend fun awaitLocationUpdate() {
        // Without every location permission no request is made; the MissingPermission suppression
        // depends on this check.
        if (!PermissionUtil.isAllLocationPermissionGranted(applicationContext)) {
            return
        }
        mLastLocation = userRepository.getLastLocation()
        locationRepository.requestLocation()

        // The callback hands the received fix over to the coroutine waiting below.
        val channel = Channel<Location?>()
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult?) {
                // Channel() has no buffer, so send waits for the receive below; launching it keeps
                // the callback from suspending.
                workerScope.launch { channel.send(result?.lastLocation) }
                checkSavedOfflineGeofences()
            }

            override fun onLocationAvailability(availability: LocationAvailability?) {
                // With location unavailable no fix will arrive, so the wait below ends without one.
                if (availability?.isLocationAvailable == false) {
                    workerScope.launch { channel.send(null) }
                }
            }
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(applicationContext)
        mLocationRequest = LocationRequest().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        // A single update is requested, so the client delivers one result for this request.
        mLocationRequest?.numUpdates = 1
        mLocationRequest?.maxWaitTime = 10000L

        mFusedLocationClient?.requestLocationUpdates(mLocationRequest, mLocationCallback, null)

        // The finally block removes the callback and cancels the channel even if receive is
        // cancelled, so no further results reach this worker.
        val location = try {
            channel.receive()
        } finally {
            mFusedLocationClient?.removeLocationUpdates(mLocationCallback)
            channel.cancel()
        }
        LogUtil.geoSpot("SERVICE - onLocationResult : ${location?.latitude}, ${location?.longitude}")

        // A null value, such as one sent when location is unavailable, leaves stored state
        // unchanged.
        location?.let {
            if (mLastLocation == null) {
                startGeoSpot(location)
            } else {
                checkLocationsDistance(location)
            }
        }
    }

    override fun doWork(): Result {
        // The empty handler discards any exception thrown in awaitLocationUpdate. success is
        // returned right after the launch, without waiting for the fix.
        workerScope.launch(CoroutineExceptionHandler { _, _ -> }) { awaitLocationUpdate() }
        return Result.success()
    }

    companion object {
        const val TAG = "GeoSpotWorker"
    }
}
