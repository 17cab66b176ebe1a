/*
 * Holds the ads preference screen's state: which of two steps is shown, and whether interstitials
 * are enabled, as read from the flow the check use case supplies. That flag is collected on the
 * injected dispatcher and shared while a collector is attached. Changes are written through the
 * set use case and reported to the tracker straight away, without waiting for the write.
 */
package it.jalvatia.android.ui.drawer.preferences.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.dvc.preferences.PreferenceChangedEvent
import com.melretec.sftracker.dvc.preferences.PreferenceOrigin
import com.melretec.sftracker.dvc.preferences.PreferenceOriginEvent
import com.melretec.sftracker.dvc.preferences.PreferenceType
import it.jalvatia.android.ui.drawer.preferences.domain.usecase.CheckAdsPreferenceUseCase
import it.jalvatia.android.ui.drawer.preferences.domain.usecase.SetAdsPreferenceUseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AdsPreferenceViewModel(
    checkAdsPreferenceUseCase: CheckAdsPreferenceUseCase,
    private val setAdsPreferenceUseCase: SetAdsPreferenceUseCase,
    private val tracker: BaseTracker,
    private val dispatcher: CoroutineDispatcher
) : ViewModel() {

    /**
     * Starts on the overview step, and only goToHandleStep and goToOverviewStep change it.
     */
    private val stepState = MutableStateFlow(Step.STEP_OVERVIEW)
    val step: StateFlow<Step> = stepState.asStateFlow()

    /**
     * Reads true until the use case's flow first emits. After 5,000 ms with no collector the
     * upstream stops, and it restarts for the next subscriber.
     */
    val interstitialEnabled: StateFlow<Boolean> = checkAdsPreferenceUseCase
        .execute()
        .flowOn(dispatcher)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = true
        )

    fun setInterstitialEnabled(enabled: Boolean) {
        viewModelScope.launch {
            setAdsPreferenceUseCase.execute(enabled)
        }
        // Runs right after launch returns, so the event is sent whether or not the write has
        // finished or succeeded.
        trackInterstitial(enabled)
    }

    private fun trackInterstitial(enabled: Boolean) {
        tracker.track(
            PreferenceChangedEvent(
                PreferenceOrigin.ADS_PREFERENCES,
                PreferenceType.INTERSTITIAL,
                enabled
            )
        )
    }

    fun goToHandleStep() {
        stepState.value = Step.STEP_HANDLE
    }

    fun goToOverviewStep() {
        stepState.value = Step.STEP_OVERVIEW
    }

    /**
     * Reports where the user came from, separately from any preference change.
     */
    fun trackOrigin(origin: PreferenceOrigin) {
        tracker.track(PreferenceOriginEvent(origin))
    }

    enum class Step {
        STEP_OVERVIEW,
        STEP_HANDLE
    }
}
