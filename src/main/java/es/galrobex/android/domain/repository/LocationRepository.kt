/*
 * Location access: a stored UserLocation is read synchronously, while fresh device location and
 * city-name lookup results arrive asynchronously through LiveData.
 */
package es.galrobex.android.domain.repository

import android.location.Location
import androidx.lifecycle.LiveData
import es.galrobex.android.domain.entities.ReverseAddress
import es.galrobex.android.domain.entities.UserLocation

interface LocationRepository {
    fun getStoredLocation(): UserLocation
    fun requestLocation(): LiveData<Location>
    fun requestCityNameFromLocation(latitude: Double, longitude: Double): LiveData<ReverseAddress>
}
