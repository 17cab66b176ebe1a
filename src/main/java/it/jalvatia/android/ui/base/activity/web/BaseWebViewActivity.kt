/*
 * Hosts a WebView that shows either a remote page or a bundled HTML resource chosen by intent
 * extras. onCreate reads the extras, inflates the binding, configures the WebView and then runs
 * loadContent. loadContent builds a tracked URL and loads it through loadPage; failing that it
 * loads bundled HTML, and failing both it finishes. The WebViewClient that loadPage installs sends
 * links in the app's own scheme to a deep-link launcher. It also shows the ad container while a
 * page loads and hides it on finish or error, and that visibility is saved across recreation.
 * Subclasses change behaviour through the open hooks: loadPage, handleUrlOverride,
 * isAdContainerEnabled and onResourceLoaded.
 */
package it.jalvatia.android.ui.base.activity.web

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.melretec.core.CoreStrings
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.dvc.SfTrackerHolder
import com.melretec.sftracker.dvc.session.identifiers.SessionIdentifiers
import com.melretec.sftracker.dvc.webview.WebViewPayload
import com.melretec.sftracker.dvc.webview.WebViewTracker
import es.galrobex.android.R
import it.jalvatia.android.analytics.install.InstallAnalytics
import it.jalvatia.android.data.local.LocalHtmlProvider
import it.jalvatia.android.data.remote.UserAgentProvider
import it.jalvatia.android.databinding.WebViewBinding
import it.jalvatia.android.sftracker.SessionTracker
import it.jalvatia.android.sftracker.SfTracker
import it.jalvatia.android.ui.base.activity.BaseActivity2
import it.jalvatia.android.utils.ext.IntentExtensions
import it.jalvatia.android.utils.ext.UrlExtensions
import it.jalvatia.android.utils.intent.DeepLinkLauncher
import it.jalvatia.android.utils.intent.IntentHelper
import it.jalvatia.android.utils.location.LocationPositionFactory
import it.jalvatia.android.utils.viewability.ViewabilityTracker
import timber.log.Timber

open class BaseWebViewActivity : BaseActivity2() {

    companion object {

        /**
         * Every extra and state key below is prefixed with this class's canonical name, so the
         * keys cannot collide with other activities' extras.
         */
        private val CLASS_NAME = BaseWebViewActivity::class.java.canonicalName
        val EXTRA_EXTERNAL: String = "$CLASS_NAME.extraExternal"
        val EXTRA_URL: String = "$CLASS_NAME.extraURL"
        val EXTRA_HTML: String = "$CLASS_NAME.extraHTML"
        val EXTRA_TITLE: String = "$CLASS_NAME.extraTitle"
        private val IS_LOADING_KEY: String = "$CLASS_NAME.isLoading"

        private fun findAdContainer(activity: BaseWebViewActivity): FrameLayout {
            return activity.binding.adLayout.adContainer
        }

        private fun findWebView(activity: BaseWebViewActivity): WebView {
            return activity.binding.webView
        }

        // Keeps the url of the previous payload on the new one
        private fun onPayloadChanged(
            payload: WebViewPayload,
            previousPayload: WebViewPayload,
            @Suppress("UNUSED_PARAMETER") flag: Boolean
        ) {
            // The third argument is ignored; only the url is carried over, and every other field
            // of the new payload keeps the value it came with.
            payload.url = previousPayload.url
        }

    }

    /**
     * Set from the intent in readIntentExtras; until then it holds the default exit method. It is
     * passed to the URL builder and to deep links.
     */
    protected val sessionTracker: ExitMethod
        get() = _sessionTracker
    protected val trackedUrl: String?
        get() = _trackedUrl

    /**
     * Applies the user agent and enables JavaScript before loading, so the first request already
     * carries the chosen agent and its scripts can run.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected open fun loadPage(url: String) {
        Timber.d("Url $url")

        this.applyUserAgent(url)
        this.webView.settings.javaScriptEnabled = true
        this.loadUrl(url)
        this.webView.webViewClient = this.createWebViewClient()
    }

    protected open fun loadUrl(url: String) {
        this.webView.loadUrl(url)
    }

    /**
     * The agent is replaced only when the URL needs one and client info is available; otherwise
     * the WebView keeps whatever agent it already has.
     */
    protected open fun applyUserAgent(url: String) {
        val needsUserAgent = UrlExtensions.needsUserAgent(url, this.resources)
        if (needsUserAgent) {
            val locationPositionFactory = LocationPositionFactory.create()
            val clientInfo = locationPositionFactory.clientInfo()
            if (clientInfo != null) {
                this.webView.settings.userAgentString =
                    UserAgentProvider.get().userAgentFor(clientInfo)
            }
        }
    }

    /**
     * True when the intent asked for external mode; it makes a close return to home instead of the
     * default handling.
     */
    private var external = false
    private var _trackedUrl: String? = null

    /**
     * Must be assigned by inflateBinding before adContainer or webView is first read, because both
     * lazy getters go through it and would throw while it is uninitialized.
     */
    private lateinit var binding: WebViewBinding

    private val adContainer by lazy { findAdContainer(this) }
    protected open val webView: WebView by lazy { findWebView(this) }

    private var _sessionTracker: ExitMethod = SessionIdentifiers.defaultExitMethod

    private val tracker: BaseTracker = SfTrackerHolder.getTracker()
    /**
     * Wraps the shared tracker with onPayloadChanged and is handed to SessionTracker in
     * createTracker; loadContent reports the tracked URL to it.
     */
    private val webViewTracker = WebViewTracker.wrap(this.tracker, ::onPayloadChanged)

    protected open fun inflateBinding() {
        this.binding = WebViewBinding.inflate(this.layoutInflater)
        this.setContentView(this.binding.root)
    }

    /**
     * Only a close in external mode goes home and plays the exit transition; an in-app close, or
     * external mode without a close, falls back to the base handling.
     */
    override fun handleExternalClose(closed: Boolean) {
        if (closed && this.external) {
            IntentHelper.goToHome(this)
            this.applyExitTransition()
        } else {
            super.handleExternalClose(closed)
        }
    }

    override fun createTracker(): SfTracker {
        return SessionTracker(this.webViewTracker)
    }

    protected open fun isAdContainerEnabled(): Boolean {
        return true
    }

    /**
     * Returning true means the app handled the URL and the WebView must not load it. A null URL is
     * left to the WebView. App-scheme URLs open as deep links. Any other URL gets its user agent
     * re-evaluated before the WebView loads it.
     */
    protected open fun handleUrlOverride(view: WebView, url: String?): Boolean {
        if (url == null) {
            return false
        } else if (this.isAppUrl(url)) {
            this.openAppLink(url)
            return true
        } else {
            this.applyUserAgent(url)
            return false
        }
    }

    protected open fun isAppUrl(url: String): Boolean {
        return url.contains("${getString(R.string.base_uri_scheme)}://")
    }

    protected open fun openAppLink(url: String) {
        DeepLinkLauncher.launch(this, url, this.sessionTracker)
    }

    protected open fun onResourceLoaded() {}

    protected open fun configureWebSettings() {
        this.webView.settings.domStorageEnabled = true
        this.webView.settings.allowFileAccess = true
        this.webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
    }

    /**
     * Requires a non-empty URL that begins with the phone scheme resource.
     */
    protected open fun isPhoneUrl(url: String): Boolean {
        return !CoreStrings.isEmpty(url) && url.startsWith(getString(R.string.phone_uri_scheme))
    }

    protected open fun openPhoneLink(url: String) {
        IntentHelper.dial(this, url)
    }

    /**
     * Extras are read first so the external flag and session tracker are set before anything uses
     * them. The binding is inflated before super.onCreate, and the WebView is set up only after
     * that call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this.readIntentExtras()
        this.inflateBinding()
        super.onCreate(savedInstanceState)
        this.setupWebView()
        this.loadContent()
    }

    /**
     * Trace: a non-empty EXTRA_URL gives a tracked URL, which is always reported to the tracker.
     * If it is not in the app scheme it is loaded and the method stops. An app-scheme URL, or no
     * URL at all, falls through to the bundled HTML, and with no HTML the activity finishes.
     */
    private fun loadContent() {
        this.fetchTrackedUrl()
        val url = this.trackedUrl
        if (url != null) {
            this.webViewTracker.trackUrl(url)
            if (this.isNotAppUri(url)) {
                this.loadPage(url)
                return
            }
        }
        if (this.hasHtmlExtra()) {
            this.loadHtmlFromIntent()
        } else {
            this.finish()
        }
    }

    /**
     * -1 stands for a missing resource id. The extra counts only when it names a resource whose
     * loaded content is non-empty.
     */
    private fun hasHtmlExtra(): Boolean {
        val intent = this.intent
        return if (intent.hasExtra(EXTRA_HTML)) {
            val htmlResourceId = intent.getIntExtra(EXTRA_HTML, -1)
            htmlResourceId != -1 && !CoreStrings.isEmpty(
                LocalHtmlProvider.load(
                    this,
                    htmlResourceId
                )
            )
        } else {
            false
        }
    }

    private fun loadHtmlFromIntent() {
        val intent = this.intent
        val htmlResourceId = intent.getIntExtra(EXTRA_HTML, -1)
        val titleResourceId = intent.getIntExtra(EXTRA_TITLE, -1)
        if (titleResourceId != -1) {
            this.supportActionBar?.title = this.getString(titleResourceId)
        }

        // Bundled HTML is passed inline as UTF-8 text rather than loaded from a URL, so the action
        // bar title can only come from EXTRA_TITLE.
        val mime = "text/html"
        val data = LocalHtmlProvider.load(this, htmlResourceId)
        val encoding = "utf-8"
        this.webView.loadData(data, mime, encoding)
    }

    /**
     * Unlike isAppUrl, this checks the scheme only as a prefix, and a null URL counts as an app
     * URI.
     */
    private fun isNotAppUri(url: String?): Boolean {
        return url != null && !url.startsWith("${getString(R.string.base_uri_scheme)}://")
    }

    /**
     * The session source is read from the extras under the base session activity's key, so callers
     * must put it under that key.
     */
    private fun readIntentExtras() {
        if (this.intent == null || this.intent.extras == null) {
            this.finish()
        }
        this.external = this.intent.getBooleanExtra(EXTRA_EXTERNAL, false)
        this._sessionTracker = IntentExtensions.sourceFrom(
            this.intent.extras,
            "BaseSessionActivity.extraSource"
        )
    }

    /**
     * The tracked URL stays null when EXTRA_URL is missing or empty. Otherwise the raw URL is
     * decorated with the viewability tracker, the user location, the install id and the session
     * exit method.
     */
    private fun fetchTrackedUrl() {
        val parameter = this.intent.getStringExtra(EXTRA_URL)
        if (parameter != null && parameter.isNotEmpty()) {
            val locationPositionFactory = LocationPositionFactory.create()
            val location = locationPositionFactory.userLocation()
            val viewabilityTracker = ViewabilityTracker()
            this._trackedUrl = TrackedUrlBuilder(viewabilityTracker, location).build(
                parameter,
                InstallAnalytics.installId(),
                this.sessionTracker
            )
        }
    }

    private fun prepareContent() {
    }

    private fun configureOverviewMode() {
        this.webView.settings.loadWithOverviewMode = true
        this.webView.settings.useWideViewPort = true
    }

    private fun configureZoom() {
        this.webView.settings.builtInZoomControls = true
        this.webView.settings.displayZoomControls = false
    }

    /**
     * Runs after super.onCreate and before any content loads, so every page sees the zoom,
     * overview and storage settings and the script interface.
     */
    private fun setupWebView() {
        this.setHomeAsUpEnabled(true)

        this.prepareContent()

        val javascriptInterface = AppJavascriptInterface(this)
        // Page scripts reach the app through this object under the given global name.
        this.webView.addJavascriptInterface(javascriptInterface, "MelmeRioApp")
        this.configureOverviewMode()
        this.configureZoom()
        this.configureWebSettings()
        this.setupActionBar()
    }

    /**
     * onPageStarted, onPageFinished and onReceivedError use the ad container as a loading
     * indicator, and each is gated by isAdContainerEnabled. onLoadResource fires the
     * onResourceLoaded hook for every resource.
     */
    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleUrlOverride(view, url)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (isAdContainerEnabled()) {
                    adContainer.visibility = View.VISIBLE
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (isAdContainerEnabled()) {
                    adContainer.visibility = View.GONE
                }
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                if (isAdContainerEnabled()) {
                    adContainer.visibility = View.GONE
                }
            }

            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
                onResourceLoaded()
            }
        }
    }

    /**
     * The WebView is destroyed before the activity's own teardown runs.
     */
    override fun onDestroy() {
        this.webView.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        this.webView.onResume()
    }

    /**
     * The WebView is paused before the activity, mirroring onResume, where it resumes after the
     * activity.
     */
    override fun onPause() {
        this.webView.onPause()
        super.onPause()
    }

    /**
     * Saves whether the ad container was showing, meaning a page was still loading. The flag is
     * written only when the container is enabled.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (this.isAdContainerEnabled()) {
            val isLoading = this.adContainer.visibility == View.VISIBLE
            outState.putBoolean(IS_LOADING_KEY, isLoading)
        }
    }

    /**
     * The key's presence shows the flag was saved, and the flag is applied only if the container
     * is still enabled.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState.containsKey(IS_LOADING_KEY)) {
            val isLoading = savedInstanceState.getBoolean(IS_LOADING_KEY, false)
            if (this.isAdContainerEnabled()) {
                this.adContainer.visibility = if (isLoading) View.VISIBLE else View.GONE
            }
        }
    }
}
