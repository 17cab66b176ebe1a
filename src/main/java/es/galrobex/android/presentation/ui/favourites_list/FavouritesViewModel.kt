package es.galrobex.android.presentation.ui.favourites_list

import android.database.Cursor
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import es.galrobex.android.data.persistence.db.provider.TickerProvider
import es.galrobex.android.domain.entities.FavouriteEntity
import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.use_case.GetFavouritesUseCase
import es.galrobex.android.presentation.extensions.toList

/**
 * The user's favourites (tickers), one entry per ticker, read from the ticker provider.
 */
class FavouritesViewModel(
    private val getFavouritesUseCase: GetFavouritesUseCase
) : ViewModel() {

    companion object {
        private const val TAG = "FavouritesViewModel"
        private const val STATUS_UNREAD = "UNREAD"
    }

    private val _favouritesListLiveData = MutableLiveData<List<FavouriteEntity>>()

    /**
     * The favourites in the provider's order (empty tickers last, then by name). An empty list
     * means the user has no favourites.
     */
    val favouritesListLiveData: LiveData<List<FavouriteEntity>>
        get() = _favouritesListLiveData

    /**
     * Reloads the list. On a failure the previous list stays.
     */
    fun getFavourites() {
        getFavouritesUseCase.executeAsync(EmptyParams(), { result ->
            val cursor = result as? Cursor
            if (cursor != null) {
                try {
                    _favouritesListLiveData.value = cursor.toList { toFavouriteEntity(it) }
                } finally {
                    cursor.close()
                }
            }
        }, { error ->
            Log.w(TAG, "getFavourites: ${error?.message}")
        })
    }

    /**
     * One row of the grouped ticker query: the ticker's columns plus ticker_count (its rows) and
     * ticker_unread_count (its UNREAD rows, NULL when none). A ticker whose only row has no
     * brochure is an empty ticker and counts no offers.
     */
    private fun toFavouriteEntity(cursor: Cursor): FavouriteEntity {
        val hasBrochure = !cursor.isNull(cursor.getColumnIndexOrThrow(TickerProvider.Ticker.BROCHURE_ID))
        val rows = cursor.getInt(cursor.getColumnIndexOrThrow(TickerProvider.Ticker.COUNT))
        val unread = cursor.getInt(cursor.getColumnIndexOrThrow(TickerProvider.Ticker.COUNT_UNREAD))
        val status = cursor.stringOrNull(TickerProvider.Ticker.STATUS)
        return FavouriteEntity(
            id = cursor.stringOrNull(TickerProvider.Ticker.ID) ?: "",
            objectId = cursor.stringOrNull(TickerProvider.Ticker.OBJECT_ID) ?: "",
            name = cursor.stringOrNull(TickerProvider.Ticker.NAME) ?: "",
            locality = cursor.stringOrNull(TickerProvider.Ticker.LOCALITY) ?: "",
            type = cursor.stringOrNull(TickerProvider.Ticker.TYPE) ?: "",
            status = status,
            count = if (hasBrochure || rows > 1) rows else 0,
            countUnread = if (unread > 0) unread else if (status == STATUS_UNREAD && hasBrochure) 1 else 0,
            logoUrl = cursor.stringOrNull(TickerProvider.Ticker.RETAILER_LOGO_URL),
            lat = cursor.doubleOrZero(TickerProvider.Ticker.LAT),
            lng = cursor.doubleOrZero(TickerProvider.Ticker.LNG)
        )
    }

    private fun Cursor.stringOrNull(column: String): String? {
        val index = getColumnIndex(column)
        return if (index < 0 || isNull(index)) null else getString(index)
    }

    private fun Cursor.doubleOrZero(column: String): Double {
        val index = getColumnIndex(column)
        return if (index < 0 || isNull(index)) 0.0 else getDouble(index)
    }

    override fun onCleared() {
        super.onCleared()
        getFavouritesUseCase.cancel()
    }
}
