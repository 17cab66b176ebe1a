/*
 * Returns the user photo from the user repository as a nullable String; it takes no input.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.UserRepository

class GetUserPhotoUseCase(
    private val userRepository: UserRepository
) : BaseUseCase<String?, EmptyParams>() {

    override suspend fun buildRepoCall(params: EmptyParams) =
        userRepository.getUserPhoto()
}
