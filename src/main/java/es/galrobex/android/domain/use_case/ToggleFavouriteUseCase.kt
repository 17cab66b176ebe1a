/*
 * Passes the retailer name from its params to the favourites repository's toggleFavourite; that
 * name is the only value the repository receives.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.ToggleFavouriteParams
import es.galrobex.android.domain.repository.FavouritesRepository

class ToggleFavouriteUseCase(
    private val favouritesRepository: FavouritesRepository
) : BaseUseCase<Unit, ToggleFavouriteParams>() {

    override suspend fun buildRepoCall(params: ToggleFavouriteParams) = favouritesRepository.toggleFavourite(params.retailerName)
}
