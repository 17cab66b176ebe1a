/*
 * Reads the location already stored in the location repository, unlike GetUserLocationUseCase,
 * which calls requestLocation and returns LiveData.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.LocationRepository
import es.galrobex.android.domain.entities.UserLocation

class GetStoredUserLocationUseCase(
    private val locationRepository: LocationRepository
) : BaseUseCase<UserLocation, EmptyParams>() {

    override suspend fun buildRepoCall(params: EmptyParams) =
        locationRepository.getStoredLocation()
}
