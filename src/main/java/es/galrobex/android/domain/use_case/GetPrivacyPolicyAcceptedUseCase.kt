/*
 * Asks the user repository whether the privacy policy has been accepted and returns a non-null
 * Boolean, with no input.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.UserRepository

class GetPrivacyPolicyAcceptedUseCase(
    private val userRepository: UserRepository
) : BaseUseCase<Boolean, EmptyParams>() {

    override suspend fun buildRepoCall(params: EmptyParams) =
        userRepository.isPrivacyPolicyAccepted()
}
