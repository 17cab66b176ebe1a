/*
 * Forwards the userName carried in its params to the user repository's setUserName, fitting that
 * call into the BaseUseCase shape.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.SetUserNameParams
import es.galrobex.android.domain.repository.UserRepository

class SetUserNameUseCase(
    private val userRepository: UserRepository
) : BaseUseCase<Unit, SetUserNameParams>() {

    override suspend fun buildRepoCall(params: SetUserNameParams) = userRepository.setUserName(params.userName)
}
