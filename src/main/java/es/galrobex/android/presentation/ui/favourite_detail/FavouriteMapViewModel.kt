/*
 * Loads stores for a retailer inside a map area and exposes the progress as a stream of events. A
 * call to getStore maps its arguments onto GetStoresParams and runs the use case asynchronously.
 * The success and error callbacks push the outcome into the same LiveData that observers watch.
 */
package es.galrobex.android.presentation.ui.favourite_detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import es.galrobex.android.domain.entities.params.GetStoresParams
import es.galrobex.android.domain.use_case.GetStoresUseCase

class FavouriteMapViewModel(
    private val getStoresUseCase: GetStoresUseCase
) : ViewModel() {

    /**
     * Only this class can post to the mutable holder. Observers get the read-only view below it.
     */
    private val _storesLiveData = MutableLiveData<ViewModelEvent>()
    val storesLiveData: LiveData<ViewModelEvent> = _storesLiveData


    /**
     * Posts Loading first, then one Success or Error from the use case callbacks.
     */
    fun getStore(
        retailerId: String, //id del retailer
        distanceField: Boolean,
        showOnlyStoresWithOffers: Boolean,
        limit: Int,
        latitude: Double,
        longitude: Double,
        topLeft: List<Double>,
        bottomRight: List<Double>
    ) {
        // postValue works from any thread, but LiveData keeps only the latest pending value. If
        // the use case answers before the main thread runs, observers may never see Loading.
        _storesLiveData.postValue(ViewModelEvent.Loading)
        getStoresUseCase.executeAsync(
            GetStoresParams(
                latitude = latitude,
                longitude = longitude,
                topLeft = topLeft,
                bottomRight = bottomRight,
                distanceField = distanceField,
                showOnlyStoresWithOffers = showOnlyStoresWithOffers,
                retailerId = retailerId,
                size = limit
            ),
            { data ->
                println(data)
                // A null result from the use case makes the !! throw inside the callback instead
                // of posting Success.
                _storesLiveData.postValue(
                    ViewModelEvent.Success(
                        data!!
                    )
                )
            },
            {
                println(it)
                // The event carries the failure's cause rather than the failure itself. It is null
                // when either the failure or its cause is null.
                _storesLiveData.postValue(
                    ViewModelEvent.Error(
                        it?.cause
                    )
                )
            }
        )
    }
}
