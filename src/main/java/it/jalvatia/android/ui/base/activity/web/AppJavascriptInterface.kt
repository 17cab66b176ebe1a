package it.jalvatia.android.ui.base.activity.web

import android.webkit.JavascriptInterface

/** What the program's web pages may ask of the app (window.MelmeRioApp): close the page. */
class AppJavascriptInterface(private val activity: BaseWebViewActivity) {

    @JavascriptInterface
    fun close() {
        activity.runOnUiThread { activity.handleExternalClose(true) }
    }
}
