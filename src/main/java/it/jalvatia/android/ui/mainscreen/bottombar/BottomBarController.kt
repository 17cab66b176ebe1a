/*
 * Wraps a BottomNavigationView so that tab selection goes through one stored listener, and puts
 * the matching fragment into a container under a tag for each tab. shownTabs records which tabs
 * have had a fragment shown, so selectTab can replay a selection of the item that is already
 * selected. impressions keeps, for each tab id, the ExitMethod callers record.
 * setOnItemSelectedListener must be called before selectTab, or the replay path has no listener to
 * call.
 */
package it.jalvatia.android.ui.mainscreen.bottombar

import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melretec.core.sftracker.ExitMethod
import es.galrobex.android.R
import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.ui.cardplus.CardPlusFragment
import it.jalvatia.android.ui.mainscreen.category.CategoriesFragment
import it.jalvatia.android.ui.mainscreen.highlight.HighlightFragment
import it.jalvatia.android.ui.preferredretailers.PreferredRetailersFragment
import it.jalvatia.android.ui.shoppinglist.ShoppingListFragment

/** The home bottom bar: its selection, each tab's fragment and how the user reached each tab. */
class BottomBarController(private val bottomNavigationView: BottomNavigationView) {

    /**
     * A null value is stored as given, so get returns null both for a tab never set and for a tab
     * set to null.
     */
    private val impressions = mutableMapOf<Int, ExitMethod?>()
    /**
     * Only grows: a tab stays here after another tab's fragment replaces its own.
     */
    private val shownTabs = mutableSetOf<Int>()
    private var selectedListener: ((MenuItem) -> Boolean)? = null

    fun setOnItemSelectedListener(listener: (MenuItem) -> Boolean) {
        selectedListener = listener
        bottomNavigationView.setOnItemSelectedListener { listener(it) }
    }

    fun setOnItemReselectedListener(listener: (MenuItem) -> Unit) =
        bottomNavigationView.setOnItemReselectedListener { listener(it) }

    /** The tab already selected but not shown yet (the first one, at start) is shown as a new selection. */
    fun selectTab(itemId: Int) {
        // Setting selectedItemId to the item already selected reaches the reselected listener, not
        // the selected one. So the first tab at start is passed by hand to the stored listener.
        // After showFragment has added it, a later call takes the else branch.
        if (itemId == getSelectedItemId() && itemId !in shownTabs) {
            bottomNavigationView.menu.findItem(itemId)?.let { selectedListener?.invoke(it) }
        } else {
            bottomNavigationView.selectedItemId = itemId
        }
    }

    fun getSelectedItemId(): Int = bottomNavigationView.selectedItemId

    fun setImpressionIdentifier(itemId: Int, exitMethod: ExitMethod?) {
        impressions[itemId] = exitMethod
    }

    fun getImpressionIdentifier(itemId: Int): ExitMethod? = impressions[itemId]

    /**
     * Uses the same tag() as showFragment, so only fragments added there are found.
     */
    fun findFragment(fragmentManager: FragmentManager, itemId: Int): Fragment? = fragmentManager.findFragmentByTag(tag(itemId))

    /** Shows the tab's fragment in the container; the categories tab opens on the category given. */
    fun showFragment(fragmentManager: FragmentManager, itemId: Int, containerId: Int, category: Category?) {
        // Any other id, the highlight tab among them, gets a HighlightFragment.
        val fragment = when (itemId) {
            R.id.bottom_bar_categories -> CategoriesFragment.newInstance(category)
            R.id.bottom_bar_preferred_retailers -> PreferredRetailersFragment()
            R.id.bottom_bar_shoppinglist -> ShoppingListFragment()
            R.id.my_cards -> CardPlusFragment()
            else -> HighlightFragment()
        }
        shownTabs += itemId
        // replace removes whatever fragment is in the container. commitAllowingStateLoss lets a
        // switch run after the state is saved, but that change is lost if the activity is
        // restored.
        fragmentManager.beginTransaction().replace(containerId, fragment, tag(itemId)).commitAllowingStateLoss()
    }

    /**
     * For example, item 42 gives the tag "bottom_bar_42".
     */
    private fun tag(itemId: Int) = "bottom_bar_$itemId"
}
