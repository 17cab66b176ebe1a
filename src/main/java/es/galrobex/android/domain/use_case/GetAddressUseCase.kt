/*
 * Turns a latitude and longitude from the params into a reverse address by delegating to the
 * location repository.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.GetAddressParams
import es.galrobex.android.domain.repository.LocationRepository
import androidx.lifecycle.LiveData
import es.galrobex.android.domain.entities.ReverseAddress

class GetAddressUseCase(
    private val locationRepository: LocationRepository
) : BaseUseCase<LiveData<ReverseAddress>, GetAddressParams>() {

    /**
     * The result is LiveData rather than a plain value, so callers read the address by observing
     * what this returns.
     */
    override suspend fun buildRepoCall(params: GetAddressParams) =
        locationRepository.requestCityNameFromLocation(params.latitude, params.longitude)
}
