/*
 * Extends the base WebView screen with in-page back navigation, phone and app link handling, and
 * titles taken from the page. loadPage installs a WebChromeClient that allows multiple windows,
 * then defers to the base load. Requests for a new window never open one. A tapped image link is
 * resolved through a message to a handler that opens it externally, and other targets go to
 * handleHitTestUrl. That method either opens the target externally or loads it in the current
 * WebView.
 */
package it.jalvatia.android.ui.base.activity.web

import android.os.Handler
import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.melretec.core.CoreStrings
import it.jalvatia.android.utils.intent.IntentHelper

open class DCWebViewActivity : BaseWebViewActivity() {

    /**
     * Consumes back presses while the WebView has history, so the activity closes only once the
     * history is empty.
     */
    private fun goBackIfPossible(): Boolean {
        return if (this.webView.canGoBack()) {
            this.webView.goBack()
            true
        } else {
            false
        }
    }

    override fun onBackPressed() {
        if (!this.goBackIfPossible()) {
            super.onBackPressed()
        }
    }

    override fun setupActionBar() {
        super.setupActionBar()
        this.toolbarActionBar()?.elevation = 0.0f
    }

    /**
     * Phone URLs are checked before app URLs. Unlike the base version, other URLs load without
     * re-evaluating the user agent.
     */
    override fun handleUrlOverride(view: WebView, url: String?): Boolean {
        return if (url == null) {
            false
        } else if (this.isPhoneUrl(url)) {
            this.openPhoneLink(url)
            true
        } else if (this.isAppUrl(url)) {
            this.openAppLink(url)
            true
        } else {
            false
        }
    }

    override fun loadPage(url: String) {
        this.configureWebSettings()
        this.webView.settings.setSupportMultipleWindows(true)
        this.webView.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                val hitTestResult = view.hitTestResult
                // For an image inside a link, requestFocusNodeHref fills resultMsg with the link
                // under the "url" key and sends it to the handler, which opens it externally.
                return if (hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    val activity = this@DCWebViewActivity
                    resultMsg.target = Handler { message ->
                        if (message != null) {
                            val data = message.data
                            val href = data.getString("url")
                            IntentHelper.openExternally(activity, href)
                        } else {
                            false
                        }
                    }
                    view.requestFocusNodeHref(resultMsg)
                    false
                } else {
                    // Every other hit type is resolved from the hit test's extra, and returning
                    // false means no new window is created.
                    handleHitTestUrl(hitTestResult.extra, view, hitTestResult)
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                if (!CoreStrings.isEmpty(title)) {
                    this@DCWebViewActivity.toolbarActionBar()?.title = title
                }
            }
        }
        super.loadPage(url)
    }

    /**
     * An external open is tried first. When it reports success, or the URL is null or empty,
     * nothing else happens; otherwise the URL loads in this WebView. Every branch returns false.
     */
    fun handleHitTestUrl(url: String?, view: WebView, result: WebView.HitTestResult): Boolean {
        return when {
            IntentHelper.openExternally(view.context, result.extra) -> false
            url.isNullOrEmpty() -> false
            else -> {
                this.webView.loadUrl(url)
                false
            }
        }
    }

}
