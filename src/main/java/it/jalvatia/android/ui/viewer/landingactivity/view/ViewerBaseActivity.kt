package it.jalvatia.android.ui.viewer.landingactivity.view

import it.jalvatia.android.ui.base.activity.BaseActivity2

/**
 * A flyer viewer screen: up and back go through handleBackNavigation (true: up), which by default
 * closes the screen with a fade.
 */
abstract class ViewerBaseActivity : BaseActivity2() {

    fun setSupportActionBarVisible(visible: Boolean) {
        if (visible) supportActionBar?.show() else supportActionBar?.hide()
    }

    fun setupToolbar(homeAsUp: Boolean) = setHomeAsUpEnabled(homeAsUp)

    open fun handleBackNavigation(isHomeAsUpReal: Boolean) = finishWithFadeTransition()

    open fun finishWithFadeTransition() {
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /** The flyer's retailer is known or changed. */
    open fun onRetailerInfoUpdated() {}

    override fun handleExternalClose(closed: Boolean) = handleBackNavigation(closed)

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = handleBackNavigation(false)
}
