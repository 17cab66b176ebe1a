/*
 * Requests the device location from the location repository and returns LiveData, so the Location
 * is read by observing it and not from the return value.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.LocationRepository
import androidx.lifecycle.LiveData
import android.location.Location

class GetUserLocationUseCase(
    private val locationRepository: LocationRepository
) : BaseUseCase<LiveData<Location>, EmptyParams>() {

    override suspend fun buildRepoCall(params: EmptyParams) =
        locationRepository.requestLocation()
}
