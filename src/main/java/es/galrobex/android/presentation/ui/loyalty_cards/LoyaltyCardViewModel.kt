/*
 * Loads the loyalty cards through the use case with no parameters and publishes them as LiveData.
 * postValue lets the success callback run on any thread. Only onSuccess is passed, so a failure
 * leaves loyaltyCardList unchanged.
 */
package es.galrobex.android.presentation.ui.loyalty_cards

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import es.galrobex.android.data.jsonmodel.LoyaltyCard
import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.use_case.GetLoyaltyCardsUseCase

class LoyaltyCardViewModel(private val useCase: GetLoyaltyCardsUseCase) : ViewModel() {

    val loyaltyCardList = MutableLiveData<List<LoyaltyCard>>()

    fun getLoyaltyCardList() {
        useCase.executeAsync(EmptyParams(), onSuccess = {
            loyaltyCardList.postValue(it)
        })
    }
}
