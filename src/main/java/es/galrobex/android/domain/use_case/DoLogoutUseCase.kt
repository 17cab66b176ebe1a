/*
 * Logs the user out through the repository; onSuccess receives Unit and only signals that logout
 * returned without throwing.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.UserRepository

class DoLogoutUseCase(
    private val userRepository: UserRepository
) : BaseUseCase<Unit, EmptyParams>() {

    override suspend fun buildRepoCall(params: EmptyParams) {
        userRepository.logout()
    }

}
