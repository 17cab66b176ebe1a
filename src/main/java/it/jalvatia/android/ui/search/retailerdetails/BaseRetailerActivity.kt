package it.jalvatia.android.ui.search.retailerdetails

import android.view.View
import androidx.appcompat.widget.Toolbar
import es.galrobex.android.R
import it.jalvatia.android.sftracker.SfTracker
import it.jalvatia.android.ui.base.activity.BaseActivity2

/** A retailer's screen: its toolbar (with tabs or not) and its tracker. */
abstract class BaseRetailerActivity : BaseActivity2() {

    abstract fun createSfTracker(): SfTracker

    override fun createTracker(): SfTracker = createSfTracker()

    fun getToolbar(): Toolbar? = findViewById(R.id.toolbar)

    fun getToolbarStyle(): Int = R.style.ThemeOverlay_AppCompat_Light

    /** The toolbar's menus in the given theme. */
    fun initToolbar(popupTheme: Int) {
        getToolbar()?.popupTheme = popupTheme
    }

    fun setBackButtonEnabled(enabled: Boolean) = setHomeAsUpEnabled(enabled)

    fun setTabbedToolbar(tabbed: Boolean) {
        findViewById<View>(R.id.tab_layout)?.visibility = if (tabbed) View.VISIBLE else View.GONE
    }
}
