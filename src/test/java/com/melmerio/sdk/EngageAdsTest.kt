/*
 * Robolectric tests of the SDK's ads against EngageTest's recorded test server. A full-screen ad
 * opened from a hand-built response must request its impression exactly once, and on Back it must
 * finish and clear the shared ad web view. The mediation interstitial adapter must fail without
 * asking the server until the SDK is started with profiling consent.
 */
package com.melmerio.sdk

import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.melmerio.engage.AdWebView
import com.melmerio.engage.KoinHolder
import com.melmerio.engage.SdkBootstrap
import com.melmerio.engage.WebViewHolder
import com.melmerio.engage.admob_adapter.EngageCustomEventInterstitial
import com.melmerio.sdk.advertising.AdActivity
import com.melmerio.sdk.networking.advertising.data.AdFormResponseDTO
import com.melmerio.sdk.networking.advertising.data.AdResponse
import com.melmerio.sdk.networking.advertising.data.AdServing
import com.melmerio.sdk.networking.advertising.data.TagData
import es.galrobex.android.host.Hosting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class EngageAdsTest : EngageTest() {

    @Test
    fun fullScreenAdTracksItsImpressionAndClosesOnBack() {
        // This line is evaluated only for its getter's side effect, before the SDK makes any
        // request.
        server
        SdkBootstrap.initialize(app)
        val holder = KoinHolder.getKoin().get<WebViewHolder>()
        // The ad activity shows its creative in the web view held here; the final assertion checks
        // that closing the activity empties this slot again.
        holder.adWebView = AdWebView(app)
        // The impression path is relative: resolved against the ad base URL, it becomes the GET
        // /engage/v1/adv/impression/ad-5 awaited below.
        val ad = AdResponse("${server.url()}/engage/v1/adv/", 30, TagData("${server.url()}/creative/5", "impression/ad-5"), null, null, null)
        AdActivity.startActivity(app, AdFormResponseDTO(AdServing("1.0", ad)), 7)

        val activity = Hosting.launch(nextStarted()).get()
        waitFor { hits("GET /engage/v1/adv/impression/ad-5").isNotEmpty() }
        assertEquals(1, hits("GET /engage/v1/adv/impression/ad-5").size)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertNull(holder.adWebView)
    }

    @Test
    fun mediationAdapterAsksEngageOnlyOnceStartedAndOptedIn() {
        server
        val adapter = EngageCustomEventInterstitial()
        var ready = false
        adapter.initialize(app, object : InitializationCompleteCallback {
            override fun onInitializationSucceeded() { ready = true }
            override fun onInitializationFailed(error: String) {}
        }, emptyList())
        // initialize reports success before it returns, so ready is already true here.
        assertTrue(ready)
        val failures = mutableListOf<AdError>()
        val callback = object : MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> {
            override fun onSuccess(mediationAd: MediationInterstitialAd): MediationInterstitialAdCallback = throw AssertionError("no ad is served")
            override fun onFailure(adError: AdError) { failures += adError }
            @Deprecated("") override fun onFailure(error: String) {}
        }
        // ReflectionHelpers invokes the constructor taking only a Context, even if that
        // constructor isn't public.
        val configuration = ReflectionHelpers.callConstructor(MediationInterstitialAdConfiguration::class.java, ClassParameter.from(Context::class.java, app))

        // This first load comes before Engage is initialized: it fails with code 1 and sends no
        // request to the server.
        adapter.loadInterstitialAd(configuration, callback)
        Engage.initialize(app, "key", "jalvatia-android")
        Engage.updatePrivacy(EngagePrivacy.PROFILING, true)
        // This second load comes after initialization and profiling consent: the server is asked
        // once, serves no ad, and the failure has code 3.
        adapter.loadInterstitialAd(configuration, callback)
        waitFor { failures.size == 2 }

        assertEquals(listOf(1, 3), failures.map { it.code })
        assertEquals(1, hits("POST /engage/v1/adv").size)
    }
}
