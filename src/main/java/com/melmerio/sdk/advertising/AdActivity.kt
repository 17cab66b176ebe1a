/*
 * Shows a full-screen ad in its own activity, using a web view that was placed in a shared holder
 * before launch. startActivity packs the source, impression URL and master tag id into the intent.
 * onCreate then takes the web view from the holder, wraps it in an AdContentView with a fade layer
 * behind it, and asks the view model to load the impression. The show and dismiss animation
 * callbacks drive the fade layer and the app's ad listener. The end of the dismiss animation or a
 * back press leads to closeAd, which hides and detaches the web view, clears the holder and
 * finishes.
 */
package com.melmerio.sdk.advertising

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.melmerio.engage.AdActivityControllerListener
import com.melmerio.engage.AdContentView
import com.melmerio.engage.AdEventsTracker
import com.melmerio.engage.EventsListenerHolder
import com.melmerio.engage.FadeAnimator
import com.melmerio.engage.KoinHolder
import com.melmerio.engage.LifecycleEvent
import com.melmerio.engage.Logger
import com.melmerio.engage.LogLevel
import com.melmerio.engage.SdkBootstrap
import com.melmerio.engage.ViewState
import com.melmerio.engage.ViewabilityTrackerFactory
import com.melmerio.engage.WebViewHolder
import com.melmerio.sdk.networking.advertising.data.AdFormResponseDTO
import org.koin.android.ext.android.inject
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.androidx.viewmodel.ext.android.viewModel

class AdActivity : AppCompatActivity(), KoinComponent {

    /**
     * Stays null when onCreate finishes early, so the lifecycle overrides and closeAd reach it
     * only through safe calls.
     */
    private var adContentView: AdContentView? = null

    // Injected components
    private val logger: Logger by inject()
    private val webViewHolder: WebViewHolder by inject()
    private val eventsListenerHolder: EventsListenerHolder by inject()
    private val adEventsTracker: AdEventsTracker by inject()
    private val viewModel by viewModel<AdActivityViewModel>()

    private lateinit var fadeAnimator: FadeAnimator

    /**
     * Points this component's Koin lookups at the SDK's own container from KoinHolder.
     */
    override fun getKoin(): Koin = KoinHolder.getKoin()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the first read of a lazily injected property (webViewHolder just below), so
        // its setup is in place when those delegates resolve.
        SdkBootstrap.initialize(this)
        // Window features must be requested before setContentView, which happens at the end of
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        val adWebView = webViewHolder.adWebView
        // Without a web view in the holder there is nothing to show, so the activity finishes at
        // once and fadeAnimator and adContentView are never set.
        if (adWebView == null) {
            logger.logError("The newWebView from the reference holder is null, cannot proceed building AdActivity -> finish")
            finish()
            return
        }

        fadeAnimator = FadeAnimator(this)

        adContentView = AdContentView(
            context = this,
            adActivityControllerListener = object : AdActivityControllerListener {
                // Ending the dismiss animation is one way to reach closeAd; a back press is the
                // other.
                override fun onFinishDismissAnimation() {
                    closeAd()
                }

                override fun onFinishShowAnimation() {
                    logger.log("onEndShowAnimation() called", LogLevel.DEBUG)
                    // The app hears that the ad opened only after the show animation completes,
                    // not when onCreate runs.
                    eventsListenerHolder.advertisementEventsListener?.onAdOpened()
                }

                override fun onStartDismissAnimation() {
                    fadeAnimator.fadeOut()
                }

                override fun onStartShowAnimation() {
                    fadeAnimator.fadeIn()
                }

                override fun onAdLeftApplication() {
                    logger.log("onAdLeftApplication() called", LogLevel.DEBUG)
                    eventsListenerHolder.advertisementEventsListener?.onAdLeftApplication()
                }
            },
            adEventsTracker = adEventsTracker,
            adWebView = adWebView,
            logger = logger,
            masterTagId = intent?.extras?.getInt(ADV_MASTER_TAG_ID) ?: 0
        )

        // A missing URL is passed as null; the view model logs a warning and skips loading.
        viewModel.loadImpression(intent?.extras?.getString(ADV_IMPRESSION_URL))

        RelativeLayout(this).apply {
            // consumeTouch returns true, so any touch that no child handles is swallowed at the
            // root layout.
            setOnTouchListener(::consumeTouch)
            // Index 0 places the fade layer beneath the ad content, which is added after it.
            addView(fadeAnimator, 0)
            addView(adContentView)
            setContentView(this)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        adContentView?.onConfigurationChanged(newConfig)
        fadeAnimator.reset()
        super.onConfigurationChanged(newConfig)
    }

    override fun onBackPressed() {
        // super finishes the activity, and closeAd still hides the web view, clears the holder and
        // reports onAdClosed.
        super.onBackPressed()
        closeAd()
    }

    override fun onPause() {
        val adContentView = adContentView
        // The isPaused check keeps ON_PAUSE from being dispatched again for content that is
        // already paused.
        if (adContentView != null && !adContentView.isPaused) {
            adContentView.lifecycleController?.let {
                it.lifecycleState.event = LifecycleEvent.ON_PAUSE
                it.lifecycleState.dispatch()
            }
        }
        super.onPause()
    }

    override fun onResume() {
        adContentView?.let {
            // The viewability tracker is created on the first resume and reused on later resumes.
            if (it.viewabilityTracker == null) {
                it.viewabilityTracker = ViewabilityTrackerFactory.create(it)
            }
            it.lifecycleController?.resume()
        }
        super.onResume()
    }

    override fun onDestroy() {
        adContentView?.destroy()
        super.onDestroy()
    }

    /**
     * Drops the lifecycle controller and timer, so any later onPause or onResume finds no
     * controller to drive.
     */
    private fun AdContentView.destroy() {
        isDestroyed = true
        adTimer?.cancel()
        adTimer = null
        lifecycleController = null
    }

    /**
     * Hides the web view, zeroes its visible percentage and detaches it from its container. Then
     * it clears the holder so no later launch reuses this web view, notifies the app, and finishes
     * without a transition animation.
     */
    private fun closeAd() {
        adContentView?.run {
            webView.forcedState = ViewState.HIDDEN
            webView.changeState(6)
            webView.viewablePercentage = 0
            webView.visibleState = false
            adContainer?.removeView(webView)
        }
        webViewHolder.adWebView = null
        eventsListenerHolder.advertisementEventsListener?.onAdClosed()
        finish()
        overridePendingTransition(0, 0)
    }

    /**
     * The parameters are unused; the signature matches View.OnTouchListener so the function can be
     * passed as a reference.
     */
    private fun consumeTouch(v: View?, motionEvent: MotionEvent?) = true

    companion object {
        private const val ADV_SRC = "adv_src"
        private const val ADV_IMPRESSION_URL = "adv_impression_url"
        private const val ADV_MASTER_TAG_ID = "master_tag_id"

        /**
         * Only logs when the response has no ad response or tag data. FLAG_ACTIVITY_NEW_TASK
         * allows a non-activity context to start it. The impression URL is trackingUrlBase joined
         * directly to the tag's impressionUrl. onCreate reads the web view from WebViewHolder, not
         * from this intent.
         */
        @JvmStatic
        @SuppressLint("LogNotTimber")
        internal fun startActivity(context: Context, adFormResponseDTO: AdFormResponseDTO, masterTagId: Int) {
            val adResponse = adFormResponseDTO.adServing.adResponse
            val tagData = adResponse?.tagData

            if (adResponse == null || tagData == null) {
                Log.e("AdActivity", "cannot start AdActivity because tagData is null")
            } else {
                Intent(context, AdActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val bundle = Bundle().apply {
                        putString(ADV_SRC, tagData.src)
                        putString(ADV_IMPRESSION_URL, adResponse.trackingUrlBase + tagData.impressionUrl)
                        putInt(ADV_MASTER_TAG_ID, masterTagId)
                    }
                    putExtras(bundle)

                    // A missing manifest declaration is logged instead of thrown to the caller.
                    try {
                        context.startActivity(this)
                    } catch (e: ActivityNotFoundException) {
                        Log.e("AdActivity", "AdActivity must be declared in AndroidManifest.xml")
                    }
                }
            }
        }
    }
}
