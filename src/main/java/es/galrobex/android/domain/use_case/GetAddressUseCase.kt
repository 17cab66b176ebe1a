package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.GetAddressParams
import es.galrobex.android.domain.repository.LocationRepository

class GetAddressUseCase(
    private val locationRepository: LocationRepository
) : BaseUseCase<Any?, GetAddressParams>() {

    /**
     * Latitude goes before longitude; swapping them would look up the wrong place.
     */
    override suspend fun buildRepoCall(params: GetAddressParams) =
        locationRepository.requestCityNameFromLocation(params.latitude, params.longitude)
}
