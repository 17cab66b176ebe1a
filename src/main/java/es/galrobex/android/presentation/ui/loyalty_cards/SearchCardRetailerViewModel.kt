/*
 * Fetches card retailers for a loyalty-card search screen and publishes them through LiveData.
 * Typed suggestions come from one use case. The top-retailer list first reads the stored user
 * location, and only then asks for retailers near those coordinates. Both paths report failures on
 * one shared error stream. Every result is posted with postValue, so the use cases may call back
 * from a background thread.
 */
package es.galrobex.android.presentation.ui.loyalty_cards

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import es.galrobex.android.data.jsonmodel.CardRetailer
import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.entities.params.GetSuggestionsParams
import es.galrobex.android.domain.entities.params.GetTopRetailerListParams
import es.galrobex.android.domain.use_case.GetStoredUserLocationUseCase
import es.galrobex.android.domain.use_case.GetSuggestionsUseCase
import es.galrobex.android.domain.use_case.GetTopRetailerListUseCase

class SearchCardRetailerViewModel(
    private val getSuggestionsUseCase: GetSuggestionsUseCase,
    private val getTopRetailerListUseCase: GetTopRetailerListUseCase,
    private val getStoredUserLocationUseCase: GetStoredUserLocationUseCase) : ViewModel() {

    val suggestionsListLiveData: MutableLiveData<List<CardRetailer>> = MutableLiveData()
    val topRetailerListLiveData: MutableLiveData<List<CardRetailer>> = MutableLiveData()
    /**
     * Carries no payload, so an observer learns only that a request failed, not which one.
     */
    val errorLiveData: MutableLiveData<Unit> = MutableLiveData()

    fun getSuggestions(query: String, limit: Int) {
        getSuggestionsUseCase.executeAsync(
            GetSuggestionsParams(query, SUGGEST_TYPE_RETAILER, limit),
            {
                suggestionsListLiveData.postValue(it)
            },
            {
                errorLiveData.postValue(Unit)
            })
    }

    fun getTopRetailersList() {
        getStoredUserLocationUseCase.executeAsync(EmptyParams(), {
            getTopRetailerListUseCase.executeAsync(
                GetTopRetailerListParams(it.latitude, it.longitude),
                {
                    // A null result becomes an empty list. Each item is copied into a new
                    // CardRetailer holding only id, name and imageUrl, so both LiveData streams
                    // carry the same type.
                    val topRetailers = it.orEmpty().map {
                        CardRetailer().apply {
                            id = it.id
                            name = it.name
                            imageUrl = it.imageUrl
                        }
                    }
                    topRetailerListLiveData.postValue(topRetailers)
                },
                {
                    errorLiveData.postValue(Unit)
                })
        })
    }

    companion object {
        /**
         * Sent as the type in every suggestion request.
         */
        private const val SUGGEST_TYPE_RETAILER = "retailer"
    }
}
