/*
 * Exposes favourites from the favourites repository as a raw Android Cursor.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.FavouritesRepository
import android.database.Cursor

class GetFavouritesUseCase(
    private val favouritesRepository: FavouritesRepository
) : BaseUseCase<Cursor, EmptyParams>() {

    /**
     * Nothing here closes the Cursor, so the code that consumes the result has to close it.
     */
    override suspend fun buildRepoCall(params: EmptyParams) = favouritesRepository.getFavourites()

}
