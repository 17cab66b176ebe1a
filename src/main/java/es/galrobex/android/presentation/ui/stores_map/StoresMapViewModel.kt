/*
 * Feeds a map screen through LiveData: malls around a centre, stores inside a bounding box and
 * suggested stores for a text query, each fetched by its own asynchronous use case whose callback
 * posts the result with postValue. The stores and suggestion requests cancel their use case before
 * restarting, and onCleared cancels all three.
 */
package es.galrobex.android.presentation.ui.stores_map

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.android.gms.maps.model.LatLng

import es.galrobex.android.data.entities.StoreEntityResponse
import es.galrobex.android.data.jsonmodel.Mall
import es.galrobex.android.data.jsonmodel.SuggestedStore
import es.galrobex.android.domain.entities.params.GetMallsParams
import es.galrobex.android.domain.entities.params.GetStoresParams
import es.galrobex.android.domain.entities.params.GetSuggestedStoresParams
import es.galrobex.android.domain.use_case.GetMallsUseCase
import es.galrobex.android.domain.use_case.GetStoresUseCase
import es.galrobex.android.domain.use_case.GetSuggestedStoresUseCase

class StoresMapViewModel(
    private val getSuggestedStoresUseCase: GetSuggestedStoresUseCase,
    private val getMallsUseCase: GetMallsUseCase,
    private val getStoresUseCase: GetStoresUseCase
) : ViewModel() {

    val suggestedStoresLiveData = MutableLiveData<List<SuggestedStore>?>()
    val isLoadingLiveData = MutableLiveData<Boolean?>()
    val mallsLiveData = MutableLiveData<List<Mall>>()
    /**
     * Null here marks a failed stores request, unlike an empty list, which is a successful request
     * that found no stores.
     */
    val storesLiveData = MutableLiveData<List<StoreEntityResponse>?>()

    fun getMalls(center: LatLng) {
        // No error callback is passed, so a failed request posts nothing and mallsLiveData keeps
        // its last list.
        getMallsUseCase.executeAsync(GetMallsParams(center), { mallsResponse ->
            mallsLiveData.postValue(mallsResponse)
        })
    }

    fun getStore(
        distanceField: Boolean,
        showOnlyStoresWithOffers: Boolean,
        limit: Int,
        latitude: Double,
        longitude: Double,
        topLeft: List<Double>,
        bottomRight: List<Double>
    ) {
        // Cancelling first stops an earlier stores request on this use case before the request for
        // the new viewport starts.
        getStoresUseCase.cancel()
        getStoresUseCase.executeAsync(GetStoresParams(
            latitude = latitude,
            longitude = longitude,
            topLeft = topLeft,
            bottomRight = bottomRight,
            distanceField = distanceField,
            showOnlyStoresWithOffers = showOnlyStoresWithOffers,
            size = limit), onSuccess =  { storesResponse ->
            storesLiveData.postValue(storesResponse)
        }, onError =  {
            storesLiveData.postValue(null)
        })
    }

    fun getSuggestedStores(query: String) {
        getSuggestedStoresUseCase.cancel()
        getSuggestedStoresUseCase.executeAsync(GetSuggestedStoresParams(query), { response ->
            suggestedStoresLiveData.postValue(response)
        })
    }

    /**
     * postValue lets this be called from any thread; if several values are posted before the main
     * thread runs, only the last one reaches observers.
     */
    fun setIsLoading(isLoading: Boolean) {
        isLoadingLiveData.postValue(isLoading)
    }

    override fun onCleared() {
        getSuggestedStoresUseCase.cancel()
        getMallsUseCase.cancel()
        getStoresUseCase.cancel()
        super.onCleared()
    }
}
