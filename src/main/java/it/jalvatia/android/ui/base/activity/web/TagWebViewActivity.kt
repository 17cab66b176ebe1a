/*
 * Tag screen built on the DC WebView: it shows a close icon while the WebView has no history and
 * the default up arrow once it does. The icon is refreshed at setup and after each loaded
 * resource, and on exit the screen slides out to the top.
 */
package it.jalvatia.android.ui.base.activity.web

import es.galrobex.android.R

class TagWebViewActivity : DCWebViewActivity() {

    private fun updateCloseIcon() {
        if (this.webView.canGoBack()) {
            this.toolbarActionBar()?.setHomeAsUpIndicator(0)
        } else {
            this.toolbarActionBar()?.setHomeAsUpIndicator(R.drawable.icon_close)
        }
    }

    override fun applyExitTransition() {
        this.overridePendingTransition(R.anim.no_change, R.anim.anim_slide_out_top)
    }

    override fun setupActionBar() {
        super.setupActionBar()
        this.updateCloseIcon()
    }

    override fun onResourceLoaded() {
        this.updateCloseIcon()
    }

}
