/*
 * Drives the consent screen through a replayed status flow. start emits SHOW_PREFERENCE_CENTER.
 * The screen passes the user's choice to updateConsent, which applies it to Engage's profiling
 * privacy and emits SUCCESS or FINISH_WITH_ERROR. onConsentPresent and onConsentMissing track
 * which answer was found. The factory builds the model with the shared tracker.
 */
package it.jalvatia.android.ui.drawer.legal.customization

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.melmerio.sdk.Engage
import com.melmerio.sdk.EngagePrivacy
import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.dvc.SfTrackerHolder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

enum class OptInStatus { SHOW_PREFERENCE_CENTER, START_ERROR, SUCCESS, FINISH_WITH_ERROR }

/**
 * The consent screen: it opens the consent preference centre, and the choice made there becomes
 * the profiling privacy of the marketing SDK (Engage).
 */
class OptInViewModel(private val tracker: BaseTracker) : ViewModel() {

    /**
     * replay = 1 keeps the last status, so a collector that subscribes later, for example after
     * rotation, still receives it.
     */
    private val status = MutableSharedFlow<OptInStatus>(replay = 1)

    fun statusFlow(): Flow<OptInStatus> = status

    fun start() {
        viewModelScope.launch { status.emit(OptInStatus.SHOW_PREFERENCE_CENTER) }
    }

    fun updateConsent(consent: Boolean) {
        viewModelScope.launch {
            // Any exception from Engage becomes FINISH_WITH_ERROR, so the coroutine emits a status
            // instead of failing.
            status.emit(
                runCatching { Engage.updatePrivacy(EngagePrivacy.PROFILING, consent) }
                    .fold({ OptInStatus.SUCCESS }, { OptInStatus.FINISH_WITH_ERROR })
            )
        }
    }

    /**
     * Both tracking calls send the same event name and differ only in the consent flag.
     */
    fun onConsentPresent() = tracker.track(TrackerEvent("optin_preference_center", "consent" to true))

    fun onConsentMissing() = tracker.track(TrackerEvent("optin_preference_center", "consent" to false))
}

class OptInViewModelFactory(@Suppress("UNUSED_PARAMETER") context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = OptInViewModel(SfTrackerHolder.getTracker()) as T
}
