/*
 * Serves the onboarding favourites screen with two chained background calls and a toggle. A
 * retailer request first loads the stored user location, then uses its latitude and longitude to
 * fetch the top retailers. The result goes out through LiveData that the activity observes.
 */
package es.galrobex.android.presentation.ui.on_boarding

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import es.galrobex.android.jsonmodel.WelcomeFavourite
import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.entities.params.GetTopRetailerListParams
import es.galrobex.android.domain.entities.params.ToggleFavouriteParams
import es.galrobex.android.domain.use_case.GetStoredUserLocationUseCase
import es.galrobex.android.domain.use_case.GetTopRetailerListUseCase
import es.galrobex.android.domain.use_case.ToggleFavouriteUseCase

class WelcomeFavouritesViewModel(
    private val getTopRetailerListUseCase: GetTopRetailerListUseCase,
    private val toggleFavouritesUseCase: ToggleFavouriteUseCase,
    private val getStoredUserLocationUseCase: GetStoredUserLocationUseCase
) : ViewModel() {
    /**
     * Filled with postValue, which works from any thread, since the use case callbacks may not run
     * on the main thread.
     */
    val topRetailerListLiveData = MutableLiveData<List<WelcomeFavourite>>()
    /**
     * Carries no data. Any post tells the screen that either the location step or the retailer
     * step failed.
     */
    val onFailureLiveData = MutableLiveData<Unit>()

    fun getTopRetailerList() {

        getStoredUserLocationUseCase.executeAsync(EmptyParams(), { userLocation ->
            getTopRetailerListUseCase.executeAsync(
                GetTopRetailerListParams(userLocation.latitude, userLocation.longitude),
                { topRetailerList ->
                    topRetailerListLiveData.postValue(topRetailerList)
                },
                { _ ->
                    onFailureLiveData.postValue(Unit)
                }
            )
        }, { _ ->
            onFailureLiveData.postValue(Unit)
        })

    }

    fun toggleFavourites(retailerName: String) {
        // Only a success callback is passed, and it does nothing, so the screen gets no result
        // from the toggle.
        toggleFavouritesUseCase.executeAsync(ToggleFavouriteParams(retailerName), { })
    }
}
