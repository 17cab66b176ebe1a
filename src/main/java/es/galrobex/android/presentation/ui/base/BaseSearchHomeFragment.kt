/*
 * Fragment base that reports a search menu item expanding (true) or collapsing (false) to one
 * replaceable callback. The callback defaults to a no-op. Both handlers return true so the item's
 * action proceeds.
 */
package es.galrobex.android.presentation.ui.base

import android.view.MenuItem

abstract class BaseSearchHomeFragment: BaseHomeActivityFragment(), MenuItem.OnActionExpandListener {

    private var onSearchListExpandedListener: (Boolean) -> Unit = {}
    override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
        onSearchListExpandedListener(false)
        return true
    }

    override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
        onSearchListExpandedListener(true)
        return true
    }

    /**
     * Replaces any earlier callback, so only the latest one is called.
     */
    fun setOnSearchListExpanded(fn: (Boolean) -> Unit) {
        onSearchListExpandedListener = fn
    }
}
