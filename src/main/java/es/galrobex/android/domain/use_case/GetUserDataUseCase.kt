/*
 * Loads the User entity from the user repository, with no input and a non-null result type.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.UserRepository
import es.galrobex.android.domain.entities.User

class GetUserDataUseCase(
    private val userRepository: UserRepository
) : BaseUseCase<User, EmptyParams>() {

    override suspend fun buildRepoCall(params: EmptyParams) =
        userRepository.getUserData()
}
