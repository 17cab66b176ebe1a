/*
 * Tracks the loading status of a flyer's retailer media ad for the UI and sends shown and clicked
 * events to the tracker. updateStatusFromAd maps each AdState onto a FlyerAdStatus, publishes it
 * through status, and on Loaded also sends a shown event. Both events carry the flyer id and store
 * id, read lazily from saved state, and the ad type, taken from a configuration fetched lazily on
 * first use.
 */
package it.jalvatia.android.ui.viewer.flyeradv

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.dvc.retailermedia.RetailerMediaClickedEvent
import com.melretec.sftracker.dvc.retailermedia.RetailerMediaShownEvent
import it.jalvatia.android.ui.ads.AdState
import it.jalvatia.android.ui.viewer.advretailermedia.model.AdvRetailerMediaRequestData
import it.jalvatia.android.ui.viewer.advretailermedia.model.GetAdvRetailerMediaConfigUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FlyerAdvViewModel(
    private val getAdvRetailerMediaConfigUseCase: GetAdvRetailerMediaConfigUseCase,
    private val sfTracker: BaseTracker,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {
    private val statusState = MutableStateFlow<FlyerAdStatus>(FlyerAdStatus.Loading)
    val status: StateFlow<FlyerAdStatus> = statusState.asStateFlow()

    /**
     * Fetched on the first read of isPremium or on the first tracked event, then reused.
     */
    private val adConfig = lazy { getAdvRetailerMediaConfigUseCase() }
    private val adConfigValue by adConfig
    val isPremium get() = adConfigValue.isPremium
    private val flyerId = lazy {
        val data = savedStateHandle.get<AdvRetailerMediaRequestData>(FlyerAdvFragment.requestDataKey)
        // Falls back to -1 when no request data was saved.
        data?.flyerId ?: -1
    }
    private val flyerIdValue by flyerId
    private val storeId = lazy {
        // Read from its own key, not from the request data's storeId; a missing value becomes -1.
        savedStateHandle.get<Int>(FlyerAdvFragment.storeIdKey) ?: -1
    }
    private val storeIdValue by storeId

    fun trackMediaClicked() {
        sfTracker.track(
            RetailerMediaClickedEvent(
                flyerId = flyerIdValue,
                storeId = storeIdValue,
                type = adConfigValue.type
            )
        )
    }

    fun updateStatusFromAd(adStatus: AdState) {
        val status = when (adStatus) {
            is AdState.Loading -> FlyerAdStatus.Loading
            is AdState.Failed -> FlyerAdStatus.Failed
            is AdState.Loaded -> FlyerAdStatus.Loaded
        }
        // The emit runs asynchronously on viewModelScope, so the shown event below is sent without
        // waiting for it.
        viewModelScope.launch {
            statusState.emit(status)
        }
        // The media counts as shown once the ad has loaded.
        if (status == FlyerAdStatus.Loaded) trackMediaShown()
    }

    private fun trackMediaShown() {
        sfTracker.track(
            RetailerMediaShownEvent(
                flyerId = flyerIdValue,
                storeId = storeIdValue,
                type = adConfigValue.type
            )
        )
    }
}
