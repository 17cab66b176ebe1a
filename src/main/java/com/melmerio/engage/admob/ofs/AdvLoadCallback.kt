/*
 * Connects Engage's ad loading to a Google Mobile Ads mediation load. When Engage loads an
 * Advertisement, AdvLoadCallback stores it on the interstitial adapter and reports a success whose
 * showAd shows it. A failure is reported with code 3, in the same domain as the two fixed errors,
 * which carry codes 1 and 2.
 */
package com.melmerio.engage.admob.ofs

import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.melmerio.engage.admob_adapter.EngageCustomEventInterstitial
import com.melmerio.logstreamer.SFTimber
import com.melmerio.sdk.advertising.Advertisement
import com.melmerio.sdk.advertising.LoadingAdvertisingListener

private const val DOMAIN = "com.melmerio.engage"

object NotInitializedError {
    val error = AdError(1, "Engage is not initialized", DOMAIN)
}

object NotOptedInError {
    val error = AdError(2, "The user is not opted in", DOMAIN)
}

/** Hands Engage's ad load to the Google Mobile Ads mediation callback. */
class AdvLoadCallback(
    private val mediationAdLoadCallback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>,
    private val eventInterstitial: EngageCustomEventInterstitial,
    private val logger: SFTimber?,
) : LoadingAdvertisingListener {

    override fun onAdvertisingLoaded(advertisement: Advertisement) {
        logger?.d("Engage ad loaded")
        // Set before onSuccess, so the adapter already holds the ad when the success is reported.
        eventInterstitial.adv = advertisement
        mediationAdLoadCallback.onSuccess(object : MediationInterstitialAd {
            override fun showAd(context: Context) = advertisement.show()
        })
    }

    override fun onAdvertisingFailed(error: Throwable) {
        logger?.d("Engage ad failed: ${error.message}")
        // A Throwable without a message is reported as "no fill".
        mediationAdLoadCallback.onFailure(AdError(3, error.message ?: "no fill", DOMAIN))
    }
}
