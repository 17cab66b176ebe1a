/*
 * Wraps the user repository's setShowLoginTooltip call as a use case that needs no input beyond
 * the empty params object.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.UserRepository

class SetShowLoginTooltipUseCase(
    private val userRepository: UserRepository
) : BaseUseCase<Unit, EmptyParams>() {

    override suspend fun buildRepoCall(params: EmptyParams) = userRepository.setShowLoginTooltip()
}
