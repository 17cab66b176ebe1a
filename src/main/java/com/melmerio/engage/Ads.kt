/*
 * Loads and shows the SDK's full-screen ads. AdLoader reads a master tag id from the stored
 * configuration and asks AdFormCommunicator for an ad on the IO scope. On the main thread it
 * builds an AdWebView for the creative's src, parks it in WebViewHolder and hands an Advertisement
 * to the listener. AdContentView takes that web view into its own container and reports the show
 * callbacks once it is attached to a window. LifecycleState copies resume or pause into the web
 * view's visibleState and its WebView pause state, and ViewabilityTracker writes
 * viewablePercentage from whether the view is shown.
 */
package com.melmerio.engage

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.google.gson.Gson
import com.melmerio.sdk.advertising.Advertisement
import com.melmerio.sdk.advertising.LoadingAdvertisingListener
import com.melmerio.sdk.networking.advertising.data.AdFormRequestDTO
import com.melmerio.sdk.networking.advertising.data.AdFormResponseDTO
import com.melmerio.sdk.networking.advertising.data.App
import com.melmerio.sdk.networking.advertising.data.Device
import java.util.Locale
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** What an ad tells the app while it is shown. */
interface AdvertisementEventsListener {
    fun onAdOpened()
    fun onAdLeftApplication()
    fun onAdClosed()
}

class EventsListenerHolder {
    @Volatile
    var advertisementEventsListener: AdvertisementEventsListener? = null
}

/** The loaded ad's web view, handed from the loader to AdActivity. */
class WebViewHolder {
    @Volatile
    var adWebView: AdWebView? = null
}

enum class ViewState { DEFAULT, EXPANDED, HIDDEN }

/** The ad's web view with the visibility state the ad's script is told. */
@SuppressLint("ViewConstructor")
class AdWebView(context: Context) : WebView(context) {
    var forcedState = ViewState.DEFAULT
    /**
     * ViewabilityTracker sets it to either 100 or 0, never to a value in between.
     */
    var viewablePercentage = 0
    /**
     * Set true by LifecycleState on resume and by AdContentView on attach, and false by
     * LifecycleState on pause.
     */
    var visibleState = false
    /**
     * Writable from outside only through changeState.
     */
    var state = 0
        private set

    fun changeState(state: Int) {
        this.state = state
    }
}

/**
 * AdContentView calls onStartShowAnimation and then onFinishShowAnimation, back to back, when it
 * is attached to a window.
 */
interface AdActivityControllerListener {
    fun onFinishDismissAnimation()
    fun onFinishShowAnimation()
    fun onStartDismissAnimation()
    fun onStartShowAnimation()
    fun onAdLeftApplication()
}

/** Records what an ad shows, for the log. */
class AdEventsTracker(private val logger: Logger) {
    /**
     * Writes only a debug log line such as "ad 1234: shown"; nothing is sent anywhere.
     */
    fun track(masterTagId: Int, event: String) = logger.debug("ad $masterTagId: $event")
}

enum class LifecycleEvent { ON_RESUME, ON_PAUSE }

class LifecycleState(private val webView: AdWebView) {
    /**
     * Starts at ON_RESUME, so AdContentView.isPaused is false until the event is set to ON_PAUSE.
     */
    var event = LifecycleEvent.ON_RESUME

    fun dispatch() {
        // visibleState is true only for ON_RESUME, and the same event picks the WebView's own
        // onPause or onResume.
        webView.visibleState = event == LifecycleEvent.ON_RESUME
        if (event == LifecycleEvent.ON_PAUSE) webView.onPause() else webView.onResume()
    }
}

class LifecycleController(webView: AdWebView) {
    val lifecycleState = LifecycleState(webView)

    fun resume() {
        // The event must be set first, because dispatch reads it to decide what to apply.
        lifecycleState.event = LifecycleEvent.ON_RESUME
        lifecycleState.dispatch()
    }
}

/** Measures how much of the ad is on screen. */
class ViewabilityTracker(private val view: AdContentView) {
    fun update() {
        // View.isShown is true only when the view is attached and it and every ancestor are
        // VISIBLE, so the percentage is all or nothing: for example, a hidden parent gives 0.
        view.webView.viewablePercentage = if (view.isShown) 100 else 0
    }
}

object ViewabilityTrackerFactory {
    /**
     * Runs update once at creation, so the percentage reflects the view at once instead of keeping
     * the default 0.
     */
    fun create(view: AdContentView) = ViewabilityTracker(view).also { it.update() }
}

/** A black backdrop behind the ad that fades in and out with it. */
class FadeAnimator(context: Context) : View(context) {
    /**
     * Starts fully transparent and fills its parent; fadeIn is what makes it visible.
     */
    init {
        setBackgroundColor(Color.BLACK)
        alpha = 0f
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Both animations take 300 ms: fadeIn goes to 0.6 alpha and fadeOut goes back to 0.
     */
    fun fadeIn() = animate().alpha(0.6f).setDuration(DURATION).start()
    fun fadeOut() = animate().alpha(0f).setDuration(DURATION).start()
    fun reset() {
        // A running fade is cancelled first so it cannot overwrite the alpha set on the next line.
        animate().cancel()
        alpha = 0.6f
    }

    private companion object {
        const val DURATION = 300L
    }
}

/** The full-screen ad: the ad's web view in its container, shown as soon as it is attached. */
@SuppressLint("ViewConstructor")
class AdContentView(
    context: Context,
    private val adActivityControllerListener: AdActivityControllerListener,
    private val adEventsTracker: AdEventsTracker,
    adWebView: AdWebView,
    private val logger: Logger,
    private val masterTagId: Int,
) : RelativeLayout(context) {
    val webView: AdWebView = adWebView
    var adContainer: ViewGroup? = FrameLayout(context)
    var lifecycleController: LifecycleController? = LifecycleController(adWebView)
    /**
     * Stays null until it is assigned, and the configuration-change hook skips the update while it
     * is null.
     */
    var viewabilityTracker: ViewabilityTracker? = null
    var isDestroyed = false
    var adTimer: Timer? = null
    /**
     * False when the controller is null; true only when the last event set was ON_PAUSE.
     */
    val isPaused get() = lifecycleController?.lifecycleState?.event == LifecycleEvent.ON_PAUSE

    /**
     * A View may have only one parent, and addView throws IllegalStateException otherwise, so the
     * web view is first detached from any earlier parent.
     */
    init {
        (adWebView.parent as? ViewGroup)?.removeView(adWebView)
        adContainer!!.addView(adWebView, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The web view fills the container, and the container fills this layout.
        addView(adContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * There is no animation between the two callbacks; in order, the view is marked visible,
     * "shown" is logged, and the finish callback fires.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        adActivityControllerListener.onStartShowAnimation()
        webView.visibleState = true
        adEventsTracker.track(masterTagId, "shown")
        adActivityControllerListener.onFinishShowAnimation()
    }

    /**
     * On a change such as rotation, viewability is measured again, but only when a tracker has
     * been set.
     */
    public override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        logger.debug("ad $masterTagId: configuration changed")
        viewabilityTracker?.update()
    }
}

/** The IAB Open Measurement session of an ad; that SDK is not part of this build, so none is ever opened. */
interface OmAdEvents {
    fun impressionOccurred()
}

interface OmAdSession {
    val adEvents: OmAdEvents?
}

class OmSdkAdapter(val logger: Logger) {
    /**
     * Starts null and is only ever reset to null by release.
     */
    var adSession: OmAdSession? = null

    fun release() {
        adSession = null
    }
}

/** The Engage ad server: ad requests and impressions. */
class AdFormCommunicator(private val context: Context, private val api: EngageApi, private val logger: Logger) {
    /**
     * SupervisorJob keeps one failed request from cancelling the scope or other launches, and
     * Dispatchers.IO suits the blocking network calls.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Blocking call, so it must run off the main thread. Network errors from EngageApi.post
     * propagate; a non-2xx answer is logged and gives null.
     */
    internal fun requestAd(masterTagId: Int): AdFormResponseDTO? {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // Asks for a fixed 320x480 interstitial. The advertising id comes from main_prefs key
        // "adid" and is null when absent; Gson leaves null fields out of the JSON by default.
        val request = AdFormRequestDTO(
            masterTagId = masterTagId,
            creativeDimensions = listOf("320x480"),
            version = "1",
            acceptedLanguages = Locale.getDefault().toLanguageTag(),
            placementType = "interstitial",
            advertisingId = context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).getString("adid", null),
            sdkVersion = InstallationCreator.SDK_VERSION,
            customData = null,
            app = App(bundle = context.packageName, version = packageInfo.versionName ?: ""),
            device = Device(os = "android", osVersion = Build.VERSION.RELEASE ?: "", make = Build.MANUFACTURER ?: "", model = Build.MODEL ?: ""),
        )
        // The relative path is prefixed with EngageApi's base URL.
        val response = api.post("engage/v1/adv", Gson().toJson(request))
        if (!response.isSuccessful) {
            logger.logError("adv: HTTP ${response.code}")
            return null
        }
        // Gson gives null for an empty body, and malformed JSON throws JsonSyntaxException;
        // AdLoader treats both as no ad.
        return Gson().fromJson(response.body, AdFormResponseDTO::class.java)
    }

    /**
     * True only for a 2xx answer. An absolute http URL is used as given, and IOException
     * propagates to the caller.
     */
    fun trackImpression(url: String): Boolean = api.get(url).isSuccessful
}

/** Calls the ad's impression URL once. */
class ImpressionLoader(private val communicator: AdFormCommunicator, private val impressionUrl: String) {
    /**
     * runCatching turns any exception into a failed Result, so callers get a Result<Boolean>
     * instead of an exception.
     */
    suspend fun load() = withContext(Dispatchers.IO) { runCatching { communicator.trackImpression(impressionUrl) } }
}

/**
 * Loads an interstitial for the app's ad unit: a filled answer gets its web view (held for
 * AdActivity) and is handed to the listener as an Advertisement; an empty one fails.
 */
internal class AdLoader(
    private val context: Context,
    private val communicator: AdFormCommunicator,
    private val store: ConfigurationStore,
    private val webViewHolder: WebViewHolder,
) {
    fun load(listener: LoadingAdvertisingListener) {
        communicator.scope.launch {
            // Uses the first value of advUnitMap in the map's iteration order. For example, "1234"
            // gives 1234, while "abc", an empty map or no configuration gives 0.
            val masterTagId = store.configuration()?.advUnitMap?.values?.firstOrNull()?.toIntOrNull() ?: 0
            // Any exception from the request is flattened to null and takes the same path as an
            // empty answer.
            val response = runCatching { communicator.requestAd(masterTagId) }.getOrNull()
            val src = response?.adServing?.adResponse?.tagData?.src
            // WebView must be created and used on the UI thread, and the listener is called there
            // too.
            withContext(Dispatchers.Main) {
                if (response == null || src == null) {
                    listener.onAdvertisingFailed(IllegalStateException("no ad for master tag $masterTagId"))
                } else {
                    // The previous web view is destroyed only if it has no parent; one still
                    // attached and on screen is left alone and simply replaced in the holder.
                    webViewHolder.adWebView?.takeIf { it.parent == null }?.destroy()
                    // loadUrl starts loading asynchronously, so the listener may hear of the ad
                    // before the creative has finished loading.
                    webViewHolder.adWebView = AdWebView(context).apply { loadUrl(src) }
                    listener.onAdvertisingLoaded(Advertisement(context, response, masterTagId))
                }
            }
        }
    }
}
