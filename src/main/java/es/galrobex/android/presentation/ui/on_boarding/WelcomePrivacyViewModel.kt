/*
 * Connects the privacy screen to the stored acceptance flag through two use cases, both called
 * with empty parameters. Saving ignores its result. Reading returns nothing directly and instead
 * posts the flag to privacyPolicyAcceptedLiveData for observers.
 */
package es.galrobex.android.presentation.ui.on_boarding

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.use_case.GetPrivacyPolicyAcceptedUseCase
import es.galrobex.android.domain.use_case.SetPrivacyPolicyAcceptedUseCase

class WelcomePrivacyViewModel(
    private val setAcceptedPrivacyPolicyUseCase: SetPrivacyPolicyAcceptedUseCase,
    private val getAcceptedPrivacyPolicyUseCase: GetPrivacyPolicyAcceptedUseCase) : ViewModel() {

    val privacyPolicyAcceptedLiveData = MutableLiveData<Boolean>()

    fun acceptPrivacyPolicy() {
        setAcceptedPrivacyPolicyUseCase.executeAsync(EmptyParams(), {})
    }

    fun isPrivacyPolicyAccepted() {
        // postValue lets the callback run off the main thread.
        getAcceptedPrivacyPolicyUseCase.executeAsync(
            EmptyParams(), { result -> privacyPolicyAcceptedLiveData.postValue(result) })
    }
}
