/*
 * Forwards the rut carried in its params to the user repository's setRut, fitting that single call
 * into the BaseUseCase shape.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.SetUserRutParams
import es.galrobex.android.domain.repository.UserRepository

class SetUserRutUseCase(
    private val userRepository: UserRepository
) : BaseUseCase<Unit, SetUserRutParams>() {

    override suspend fun buildRepoCall(params: SetUserRutParams) = userRepository.setRut(params.rut)
}
