/*
 * Favourites contract with a synchronous Cursor query and toggle by retailer name, plus a
 * suspending, nullable top-suggestion lookup by coordinates.
 */
package es.galrobex.android.domain.repository

import android.database.Cursor
import es.galrobex.android.jsonmodel.WelcomeFavourite

interface FavouritesRepository {

    fun getFavourites(): Cursor

    fun toggleFavourite(retailerName: String)

    suspend fun getTopSuggestedRetailers(lat: Double, lng: Double): List<WelcomeFavourite>?

}
