/*
 * Gets the top suggested retailers for a coordinate from the favourites repository as a nullable
 * list of WelcomeFavourite.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.GetTopRetailerListParams
import es.galrobex.android.domain.repository.FavouritesRepository
import es.galrobex.android.jsonmodel.WelcomeFavourite

class GetTopRetailerListUseCase(
    private val favouritesRepository: FavouritesRepository
) : BaseUseCase<List<WelcomeFavourite>?, GetTopRetailerListParams>() {

    /**
     * Here long is a params property passed after lat, not the Kotlin type.
     */
    override suspend fun buildRepoCall(params: GetTopRetailerListParams) =
        favouritesRepository.getTopSuggestedRetailers(params.lat, params.long)
}
