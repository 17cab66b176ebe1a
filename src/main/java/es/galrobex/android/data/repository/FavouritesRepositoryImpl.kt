/*
 * Backs the favourites feature. A retailer is toggled through UtilFavourites after its current
 * favourite state is looked up. The stored favourites are read as a raw Cursor from the ticker
 * content provider. Suggested top retailers for a position are fetched from GraphQL and turned
 * into WelcomeFavourite items.
 */
package es.galrobex.android.data.repository

import android.content.Context
import android.database.Cursor
import androidx.core.content.ContentResolverCompat
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toDeferred
import es.galrobex.android.data.api.GraphQLClient
import es.galrobex.android.jsonmodel.WelcomeFavourite
import es.galrobex.android.data.persistence.db.provider.TickerProvider
import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.domain.entities.UtilFavourites
import es.galrobex.android.domain.exceptions.HttpException
import es.galrobex.android.domain.repository.FavouritesRepository
import es.galrobex.graphql.queries.GetTopRetailersQuery

class FavouritesRepositoryImpl(private val context: Context) : FavouritesRepository {

    /**
     * The current state is read first and passed in, so the toggle flips it; the change is tagged
     * with the welcome-favourites source.
     */
    override fun toggleFavourite(retailerName: String) {
        val favorite = UtilFavourites.getInstance().isTickerWithName(context, retailerName)
        UtilFavourites.getInstance()
            .toggleFavourite(context, retailerName, favorite, Brochure.Source.WELCOME_FAVOURITES.toString(), null)
    }

    /**
     * No projection, selection or sort order is given, so every column of every row is returned;
     * the caller must close the cursor.
     */
    override fun getFavourites(): Cursor {
        return ContentResolverCompat.query(
            context.contentResolver, TickerProvider.getTickerUri(context), null,
            null, null, null, null
        )!!
    }

    override suspend fun getTopSuggestedRetailers(lat: Double, lnk: Double): List<WelcomeFavourite> {
        try {
            val apolloClient = GraphQLClient.graphQLClient
            val query = GetTopRetailersQuery(Input.optional(lat), Input.optional(lnk))
            // Missing data or result fails the !! check, and like any other exception here it is
            // rethrown as HttpException.
            return apolloClient.query(query).toDeferred().await().data?.topRetailers?.result?.map {
                WelcomeFavourite(it?.id, it?.name, it?.image)
            }!!
        } catch (e: Exception) {
            throw HttpException(e)
        }
    }
}
