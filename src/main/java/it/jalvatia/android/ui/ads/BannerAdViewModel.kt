/*
 * Holds a banner ad's load state, starting at Loading. The listener it hands out moves it to
 * Loaded or Failed. The value sits in Compose state, so composables reading getState recompose
 * when it changes.
 */
package it.jalvatia.android.ui.ads

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class BannerAdViewModel : ViewModel() {

    private val state = mutableStateOf<AdState>(AdState.Loading)

    private val adListener = object : AdListener() {
        override fun onAdLoaded() {
            setState(AdState.Loaded)
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            setState(AdState.Failed)
        }

    }

    fun getState(): AdState = state.value

    fun getAdListener(): AdListener = adListener

    fun setState(value: AdState) {
        this.state.value = value
    }

}
