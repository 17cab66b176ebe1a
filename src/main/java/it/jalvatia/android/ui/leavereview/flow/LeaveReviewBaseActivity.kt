package it.jalvatia.android.ui.leavereview.flow

import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import es.galrobex.android.R

/** Base of the leave-review screen: its toolbar as the action bar, and closing with or without animation. */
abstract class LeaveReviewBaseActivity : AppCompatActivity() {

    private var navigationIconVisible = true
    private var toolbarEnabled = false

    fun toolbar(): Toolbar = findViewById(R.id.toolbar)

    fun setToolbar(toolbar: Toolbar) = setSupportActionBar(toolbar)

    fun setNavigationIconVisible(visible: Boolean) {
        navigationIconVisible = visible
    }

    fun setToolbarEnabled(enabled: Boolean) {
        toolbarEnabled = enabled
    }

    open fun configureActionBar() {}

    /** The home button shows only when the screen asked for a navigation icon or its toolbar is enabled. */
    open fun onActionBarConfigured(actionBar: ActionBar?) {
        actionBar?.setDisplayHomeAsUpEnabled(navigationIconVisible || toolbarEnabled)
    }

    open fun closeScreen(animated: Boolean) {
        finish()
        if (!animated) overridePendingTransition(0, 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            closeScreen(true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
