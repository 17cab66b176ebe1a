/*
 * Reads the country code from the country repository; EmptyParams carries no input, and the result
 * may be null.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.CountryRepository

class GetCountryCodeUseCase(
    private val countryRepository: CountryRepository
) : BaseUseCase<String?, EmptyParams>() {

    override suspend fun buildRepoCall(params: EmptyParams) =
        countryRepository.getCountryCode()
}
