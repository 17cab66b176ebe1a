/*
 * Handles a tapped push notification. onStart reads the push type code from the intent. For
 * ALT_PROXIMITY it loads a landing URL into the WebView. For the two Localytics types, onResume or
 * onNewIntent hands the intent to Localytics, retries once after a recovery step, and then
 * finishes. The logger and the recovery handler come from the Koin instance in KoinHolder.
 */
package com.melmerio.sdk.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.localytics.androidx.Localytics
import com.melmerio.engage.LandingWebViewClient
import com.melmerio.engage.Logger
import com.melmerio.engage.KoinHolder
import com.melmerio.engage.LogLevel
import com.melmerio.engage.PushRecoveryHandler
import com.melmerio.engage.PushType
import com.melmerio.engage.SdkBootstrap
import com.melmerio.sdk.R
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

public class EngagePushLandingActivity : AppCompatActivity(), KoinComponent {
    private var pushType: PushType? = null
    private lateinit var logger: Logger

    private var progressBar: ProgressBar? = null

    private var webView: WebView? = null

    /**
     * Overriding getKoin makes every inject() in this class resolve from KoinHolder's Koin instead
     * of Koin's global context.
     */
    override fun getKoin(): Koin = KoinHolder.getKoin()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bootstrap runs before the logger is injected below, because that injection reads from
        // KoinHolder.
        SdkBootstrap.initialize(this)
        logger = inject<Logger>().value

        logger.log("push landing activity created", LogLevel.DEBUG)
        setContentView(R.layout.melmerio_sdk_activity_push_campaign_landing)

        progressBar = findViewById(R.id.sf_progress_loader)

        webView = findViewById<WebView>(R.id.sf_landing_webview)?.also { browser ->
            browser.webViewClient = LandingWebViewClient(this)
            // The page starts hidden. onStart shows progressBar in its place for ALT_PROXIMITY
            // pushes.
            browser.visibility = View.INVISIBLE
        }
        webView?.settings?.apply {
            builtInZoomControls = false
            displayZoomControls = false
            @SuppressLint("SetJavaScriptEnabled")
            javaScriptEnabled = true
            domStorageEnabled = true
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent lets handleLocalyticsPush and later onStart calls read this
        // intent's extras rather than the launch intent's.
        setIntent(intent)
        // pushType here is whatever the most recent onStart stored. It is never read from the
        // intent passed in.
        when (pushType) {
            PushType.LOCALYTICS_SERVICE, PushType.LOCALYTICS_COMMERCIAL -> {
                handlePushIntent("onNewIntent")
            }
            else -> logger.warn("this is NOT a localytics push. Push type = $pushType")
        }
    }

    override fun onResume() {
        super.onResume()
        when (pushType) {
            PushType.LOCALYTICS_SERVICE, PushType.LOCALYTICS_COMMERCIAL -> {
                handlePushIntent("onResume")
            }
            else -> logger.warn("this is NOT a localytics push. Push type = $pushType")
        }
    }

    override fun onStart() {
        super.onStart()

        // A missing extra yields -1. Any code that matches no PushType.code becomes UNKNOWN, which
        // onResume and onNewIntent only log.
        val value = intent.getIntExtra("sf_push_type", -1)
        pushType = PushType.values().firstOrNull { value == it.code } ?: PushType.UNKNOWN
        if (pushType == PushType.ALT_PROXIMITY) {
            progressBar?.visibility = View.VISIBLE
            webView?.visibility = View.INVISIBLE
            // Without a landing URL nothing is loaded, and the progress bar stays visible.
            intent.getStringExtra("sf_landing_url")?.also { landingUrl ->
                webView?.loadUrl(landingUrl)
            }
        }
    }

    private fun handlePushIntent(callerMethodName: String) {
        // result is true if the first attempt returns, true if the retry after recovery returns,
        // and null if the retry throws as well. Any exception from the first attempt triggers
        // recovery, not only a missing Localytics setup.
        val result = try {
            handleLocalyticsPush(callerMethodName)
        } catch (e: Exception) {
            logger.warn("EngagePushLandingActivity.$callerMethodName Localytics not initialized, try to recover")

            // The delegate resolves the recovery handler only on this failure path.
            val recovery: PushRecoveryHandler by inject()
            recovery.recover()
            try {
                handleLocalyticsPush(callerMethodName)
            } catch (e: Exception) {
                logger.error(e)
                null
            }
        }
        // Only null reaches this warning, since handleLocalyticsPush either returns true or
        // throws.
        if (result != true) {
            logger.warn("Localytics.handlePushNotificationOpened failed. Intent = [${intent}]")
        }
    }

    private fun handleLocalyticsPush(callerMethodName: String): Boolean {
        // Move the "enforced_ll" payload to "ll" when only "enforced_ll" is present
        if (!intent.hasExtra("ll") && intent.hasExtra("enforced_ll")) {
            // The value is copied before the extra is removed, so only "ll" remains. If "ll"
            // already exists, neither extra is touched.
            intent.putExtra("ll", intent.getStringExtra("enforced_ll"))
            intent.removeExtra("enforced_ll")
        }
        Localytics.handlePushNotificationOpened(intent)
        logger.info("$callerMethodName, handlePushNotificationOpened ${intent?.extras}")
        // The activity closes right after Localytics has the intent. The true below only signals
        // that nothing threw.
        finish()
        return true
    }
}
