/*
 * Wraps the user repository's setShowLocationTooltip call as a use case that needs no input beyond
 * the empty params object.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.UserRepository

class SetShowLocationTooltipUseCase(
    private val userRepository: UserRepository
) : BaseUseCase<Unit, EmptyParams>() {

    override suspend fun buildRepoCall(params: EmptyParams) = userRepository.setShowLocationTooltip()
}
