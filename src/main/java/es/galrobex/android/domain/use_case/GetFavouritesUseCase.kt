package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.FavouritesRepository

class GetFavouritesUseCase(
    private val favouritesRepository: FavouritesRepository
) : BaseUseCase<Any?, EmptyParams>() {

    /**
     * No input is needed; params is EmptyParams and is never read.
     */
    override suspend fun buildRepoCall(params: EmptyParams) = favouritesRepository.getFavourites()

}
