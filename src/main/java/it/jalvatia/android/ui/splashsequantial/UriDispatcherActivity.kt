/*
 * Takes an incoming intent and checks it: the intent must be present, RemoteRequest must be
 * supported and there must be a data Uri. A Uri with the Facebook scheme is turned into its base
 * Uri, and the result must be a deeplink with the base scheme. For a Uri that passes, the activity
 * registers the referrer and install source, asks DeeplinkFactory whether it can handle the Uri,
 * then builds a launcher and runs it in lifecycleScope. Every failure ends in finishWithMessage,
 * which opens the main screen when there is no launcher or the launcher asks for it. The launcher
 * is given this activity as its listener and reports back through onDeeplinkResult.
 */
package it.jalvatia.android.ui.splashsequantial

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.ads.conversiontracking.AdWordsConversionReporter
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.dvc.SfTrackerHolder
import es.galrobex.android.R
import it.jalvatia.android.DCApplication
import it.jalvatia.android.analytics.install.InstallAnalytics
import it.jalvatia.android.data.remote.RemoteRequest
import it.jalvatia.android.data.remote.UriUtils
import it.jalvatia.android.ui.launchers.deeplinks.DeeplinkFactory
import it.jalvatia.android.ui.launchers.deeplinks.DeeplinkLauncher
import it.jalvatia.android.ui.launchers.deeplinks.DeeplinkResultListener
import it.jalvatia.android.ui.mainscreen.MainScreenIntentBuilder
import it.jalvatia.android.utils.ActivityHelper
import it.jalvatia.android.utils.intent.DeepLinkLauncher
import kotlinx.coroutines.launch

/**
 * Dispatches an incoming deeplink Uri to the related launcher; when no launcher
 * handles it, the main screen is launched.
 *
 * The Uri is dispatched when:
 * <ol>
 * <li>The Uri is a deeplink with the base scheme</li>
 * <li>The Uri is supported by application, i.e. application can handle the related launcher.</li>
 * </ol>
 */
class UriDispatcherActivity : AppCompatActivity(), DeeplinkResultListener {

    /**
     * Set only near the end of onCreate, after DeeplinkFactory.canHandle passes. It stays null on
     * every earlier exit, so finishWithMessage opens the main screen and showMessageOnUiThread
     * drops the message.
     */
    private var deeplinkLauncher: DeeplinkLauncher? = null

    private fun logInstallSource(uri: Uri) {
        // Source tracking is skipped when the intent action equals the internal deeplink action
        // string.
        if (intent.action == getString(R.string.internal_deeplink_action)) return
        InstallAnalytics.trackSource(uri)
    }

    private fun launchDeeplinkIfNeeded() {
        val launcher = deeplinkLauncher
        // A Uri that is not a deeplink reaches this method with no launcher, so it ends in
        // finishWithMessage(null) and the main screen.
        if (launcher == null) {
            finishWithMessage(null)
            return
        } else {
            if (!launcher.isLaunchable()) {
                finishWithMessage(launcher.failureMessage)
                return
            }
        }

        setLoadMessage(findViewById<TextView>(R.id.activity_uri_dispatcher_load_message), launcher.loadMessage)

        // The activity finishes only after start() returns. If the activity is destroyed first,
        // the scope is cancelled and finish() is not reached.
        lifecycleScope.launch {
            launcher.start()
            finish()
        }
    }

    private fun launchMainScreen() {
        val mainIntent = MainScreenIntentBuilder()
            .context(this)
            .defaults()
            .flags()
            .build()

        // Plain assignment replaces any flags the builder's flags() step set.
        mainIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        DeepLinkLauncher.start(this, mainIntent)
    }

    private fun showMessageOnUiThread(message: String?) {
        // A message is shown only when a launcher exists. A non-empty message is dropped while
        // deeplinkLauncher is null.
        if (deeplinkLauncher != null && message != null && message.isNotEmpty()) {
            runOnUiThread(Runnable { ActivityHelper.showMessage(this, message) })
        }
    }

    private fun setLoadMessage(view: TextView?, message: String) {
        if (view == null) return

        view.text = message
    }

    /**
     * Shows resultMessage unless resultType is Nothing, then opens the returned intent if there is
     * one. The fade transition is applied only when there is no intent to open.
     */
    override fun onDeeplinkResult(intent: Intent?) {
        val launcher = deeplinkLauncher

        if (launcher != null) {
            when (launcher.resultType) {
                DeeplinkLauncher.ResultType.Nothing -> {}
                else -> {
                    val message = launcher.resultMessage
                    if (message.length > 0) {
                        ActivityHelper.showMessage(applicationContext, message)
                    }
                }
            }

            if (intent != null) {
                DeepLinkLauncher.open(this, intent, null)
            }
        }

        finish()
        if (intent == null) overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uri_dispatcher)

        // A missing intent or unsupported RemoteRequest leads to the main screen with no message.
        if (intent == null || !RemoteRequest.build().isSupported()) {
            finishWithMessage(null)
            return
        }

        // API 33+ uses the typed overload. Older versions cast with as?, so an extra of the wrong
        // type becomes null.
        val source: ExitMethod? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(SOURCE_EXTRA, ExitMethod::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(SOURCE_EXTRA) as? ExitMethod
        }

        // -1 means no push id extra was sent.
        val pushId = intent.getLongExtra(PUSH_ID_EXTRA, -1L)

        val data = intent.data
        if (data == null) {
            finishWithMessage(null)
            return
        }

        if (!UriUtils.isDeeplink(data)) {
            launchDeeplinkIfNeeded()
            return
        }

        val baseUri: Uri
        val facebookScheme = getString(R.string.facebook_uri_scheme)

        // A Facebook-scheme Uri is unwrapped first. The unwrapped Uri must still pass the deeplink
        // and base-scheme check below.
        if (UriUtils.hasScheme(data, facebookScheme)) {
            baseUri = UriUtils.toBaseUri(data)
        } else {
            baseUri = data
        }

        if (!UriUtils.isDeeplink(baseUri) || !UriUtils.hasScheme(baseUri, getString(R.string.base_uri_scheme))) {
            launchDeeplinkIfNeeded()
            return
        }

        // The referrer and install source are recorded before canHandle runs, so they are logged
        // even for Uris that fall back to the main screen.
        AdWordsConversionReporter.registerReferrer(DCApplication.getInstance(), baseUri)
        logInstallSource(baseUri)

        val sfTracker = SfTrackerHolder.getTracker()
        if (!DeeplinkFactory.canHandle(baseUri, sfTracker)) {
            finishWithMessage(null)
            return
        }

        // Passing this as the listener is what routes the launcher's result to onDeeplinkResult.
        deeplinkLauncher = DeeplinkFactory.create(baseUri, source, intent.extras, this, sfTracker, pushId)
        launchDeeplinkIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun finishWithMessage(message: String?) {
        showMessageOnUiThread(message)

        // The two checks never both fire: when the launcher is null, the second check evaluates to
        // false.
        if (deeplinkLauncher == null) {
            launchMainScreen()
        }
        if (deeplinkLauncher?.needsMainScreen() == true) launchMainScreen()
        finish()
    }

    companion object {
        private val CLASS_NAME = UriDispatcherActivity::class.java.canonicalName

        /**
         * Extra keys are prefixed with the canonical class name. The push id key is private and
         * reached only through getPushIdExtra.
         */
        @JvmField
        val SOURCE_EXTRA: String = "$CLASS_NAME.source"
        private val PUSH_ID_EXTRA: String = "$CLASS_NAME.pushId"

        fun getPushIdExtra(): String {
            return PUSH_ID_EXTRA
        }
    }
}
