/*
 * Returns the last known Location, which may be null, and reads it from the user repository rather
 * than the location repository.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.UserRepository
import android.location.Location

class GetlastLocationUseCase(
    private val userRepository: UserRepository
) : BaseUseCase<Location?, EmptyParams>() {

    override suspend fun buildRepoCall(params: EmptyParams) =
        userRepository.getLastLocation()
}
