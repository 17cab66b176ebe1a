package it.jalvatia.android.ui.base.activity

import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import es.galrobex.android.R
import it.jalvatia.android.sftracker.SfTracker

/**
 * The program's base screen: the layout's toolbar (R.id.toolbar) as its action bar, the screen's
 * tracker session while it is shown, and closing (up or back) with its exit transition.
 */
abstract class BaseActivity2 : AppCompatActivity() {

    private val sfTracker by lazy { createTracker() }

    protected open fun createTracker(): SfTracker = object : SfTracker {}

    open fun applyTransition() {}

    /** Called once the screen's views are in place. */
    open fun setupActionBar() {}

    open fun applyExitTransition() {}

    /** Closes the screen; closed tells the user asked to leave it. */
    open fun handleExternalClose(closed: Boolean) {
        finishWithResult(true)
    }

    /** Closes the screen with the result it sets; animate plays its exit transition. */
    open fun finishWithResult(animate: Boolean) {
        finish()
        if (animate) applyExitTransition()
    }

    fun toolbarActionBar(): ActionBar? = supportActionBar

    fun setHomeAsUpEnabled(enabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
    }

    override fun onResume() {
        super.onResume()
        sfTracker.onSessionStart()
    }

    override fun onPause() {
        sfTracker.onSessionEnd()
        sfTracker.onPause()
        super.onPause()
    }

    open fun finishActivity(fromNotification: Boolean) {
        sfTracker.stop()
        finish()
        applyTransition()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != android.R.id.home) return super.onOptionsItemSelected(item)
        handleExternalClose(true)
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        handleExternalClose(true)
    }
}
