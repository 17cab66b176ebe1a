/*
 * Forwards the location carried in its params to the user repository's setLastLocation, fitting
 * that single call into the BaseUseCase shape.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.SetUserLastLocationParams
import es.galrobex.android.domain.repository.UserRepository

class SetUserLastLocationUseCase(
    private val userRepository: UserRepository
) : BaseUseCase<Unit, SetUserLastLocationParams>() {

    override suspend fun buildRepoCall(params: SetUserLastLocationParams) = userRepository.setLastLocation(params.location)
}
