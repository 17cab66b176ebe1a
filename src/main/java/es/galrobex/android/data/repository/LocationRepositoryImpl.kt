/*
 * Supplies the device position and reverse-geocoded addresses through two LiveData fields that
 * live as long as the repository. requestLocation registers a one-shot network-provider update and
 * then posts the last known fix at once. The listener later posts the fresh fix to the same
 * LiveData, so each call returns the same instance and observers can see both values. Reverse
 * lookup wraps ReverseAddress and posts it the same way.
 */
package es.galrobex.android.data.repository

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import es.galrobex.android.domain.entities.ReverseAddress
import es.galrobex.android.domain.entities.UserLocation
import es.galrobex.android.domain.exceptions.HttpException
import es.galrobex.android.domain.repository.LocationRepository
import es.galrobex.android.presentation.utils.UserLocationUtil

class LocationRepositoryImpl(private val context: Context) : LocationRepository {

    /**
     * Shared across calls and fed both by requestLocation and by the listener. postValue hands
     * values to the main thread, and if two posts land before dispatch, only the later one reaches
     * observers.
     */
    private val locationLiveData = MutableLiveData<Location>()
    private val reverseAddressLiveData = MutableLiveData<ReverseAddress>()

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Reads the persisted user location through UserLocationUtil without asking the location
     * manager for a new fix.
     */
    override fun getStoredLocation(): UserLocation {
        return UserLocationUtil.getUserLocation(context)
    }

    private val locationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            Log.d("LocationRepositoryImpl", "onLocationChanged")
            locationLiveData.postValue(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            Log.d("LocationRepositoryImpl", "onStatusChanged")
        }

        override fun onProviderEnabled(provider: String) {
            Log.d("LocationRepositoryImpl", "onProviderEnabled")
        }

        override fun onProviderDisabled(provider: String) {
            Log.d("LocationRepositoryImpl", "onProviderDisabled")
        }
    }

    /**
     * Location permission is not checked here; a SecurityException raised without it is caught
     * below and rethrown wrapped in HttpException.
     */
    @SuppressLint("MissingPermission")
    override fun requestLocation(): LiveData<Location> {
        try {
            if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
                throw HttpException(code = 0, message = "location is not enabled")
            }
            // The fresh fix reaches locationListener on the main looper whenever the provider
            // answers, which can be after this method has returned.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, Looper.getMainLooper())
            val lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            if (lastKnownLocation == null) {
                throw HttpException(code = 0, message = "lastKnownLocation is null")
            }
            locationLiveData.postValue(lastKnownLocation)
        } catch (nullPointerExc: Exception) {
            throw HttpException(nullPointerExc)
        }

        return locationLiveData
    }

    override fun requestCityNameFromLocation(latitude: Double, longitude: Double): LiveData<ReverseAddress> {
        val reverseAddress = ReverseAddress(context, latitude, longitude)
        // The address object is posted once requestAddress() returns, so observers receive it in
        // whatever state that call leaves it.
        reverseAddress.requestAddress()
        reverseAddressLiveData.postValue(reverseAddress)
        return reverseAddressLiveData
    }

}
