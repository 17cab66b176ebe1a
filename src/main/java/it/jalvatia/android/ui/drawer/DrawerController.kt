/*
 * Wires the home navigation drawer's taps and keeps its checked item and account entry matched to
 * the app state. Call setup once the drawer is inflated. Each tap first goes to the optional
 * listener. Like and unlike answers then go to the review listener, screen items start an activity
 * by class name from SCREENS, and any other id is treated as a home tab through TABS and passed to
 * the activity as an impression change. refreshState reads the bottom bar and refreshItems reads
 * the login session, so callers run them when either may have changed.
 */
package it.jalvatia.android.ui.drawer

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.melretec.core.ImpressionListener
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodHome
import es.galrobex.android.R
import it.jalvatia.android.ui.leavereview.LeaveReviewListener
import it.jalvatia.android.ui.mainscreen.login.session.LoginSession
import kotlinx.coroutines.CoroutineScope

/**
 * The home drawer (NavigationView #drawer_navigation, menu drawer_jalvatia): shortcuts to the
 * home tabs, the drawer's own screens, and the "do you like the app?" answers that go to the
 * leave-review listener.
 */
class DrawerController(
    private val activity: Activity,
    private val drawerLayout: DrawerLayout,
    private val leaveReviewListener: LeaveReviewListener,
    private val coroutineScope: CoroutineScope
) {
    interface Listener {
        fun onDrawerItemClick(drawerItemId: Int)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setup() {
        drawerLayout.findViewById<NavigationView>(R.id.drawer_navigation).setNavigationItemSelectedListener { item ->
            listener?.onDrawerItemClick(item.itemId)
            // An id that is not like, unlike or in SCREENS falls to the tab branch, where
            // TABS.getValue throws if it is not a tab either. A new menu item has to go into one
            // of the maps. The tab change only reaches activities that implement
            // ImpressionListener.
            when (item.itemId) {
                R.id.drawer_like -> leaveReviewListener.onLike()
                R.id.drawer_unlike -> leaveReviewListener.onUnlike()
                in SCREENS -> activity.startActivity(Intent().setClassName(activity, SCREENS.getValue(item.itemId)))
                else -> (activity as? ImpressionListener)?.onImpressionUpdated(TABS.getValue(item.itemId), ExitMethodHome)
            }
            // The drawer closes after every branch. Returning true marks the tapped item as
            // selected.
            drawerLayout.closeDrawer(Gravity.START)
            true
        }
    }

    /** The drawer marks the home tab on screen. */
    fun refreshState() {
        // Null when the activity has no bottom bar; then no TABS value matches and nothing is
        // checked.
        val tab = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)?.selectedItemId
        // Reverse lookup from bottom tab to drawer item, for example bottom_bar_categories checks
        // drawer_categories.
        TABS.entries.firstOrNull { it.value == tab }?.let { navigation().setCheckedItem(it.key) }
    }

    /** The account item (the registration) is offered while the user has not registered. */
    fun refreshItems() {
        // The account entry is hidden once logged in; if the menu has no such item, nothing
        // happens.
        navigation().menu.findItem(R.id.drawer_account)?.isVisible = !LoginSession.get().isLoggedIn()
    }

    private fun navigation() = drawerLayout.findViewById<NavigationView>(R.id.drawer_navigation)

    private companion object {
        // Drawer item id to bottom-bar tab id. Used to route tab taps and, read in reverse, to
        // mark the current tab.
        val TABS = mapOf(
            R.id.drawer_highlight to R.id.bottom_bar_highlight,
            R.id.drawer_categories to R.id.bottom_bar_categories,
            R.id.drawer_preferred_retailers to R.id.bottom_bar_preferred_retailers,
            R.id.drawer_shoppinglist to R.id.bottom_bar_shoppinglist
        )
        // Drawer item id to a fully qualified activity class, started by name in this app's
        // package. The class must be declared in the manifest, or startActivity throws.
        val SCREENS = mapOf(
            R.id.drawer_push to "it.jalvatia.android.ui.drawer.push.PushActivity",
            R.id.drawer_push_settings to "it.jalvatia.android.ui.drawer.push.settings.PushSettingsActivity",
            R.id.drawer_account to "it.jalvatia.android.ui.mainscreen.login.RegistrationWizardActivity",
            R.id.drawer_privacy_choices to "it.jalvatia.android.ui.drawer.legal.customization.OptInActivity",
            R.id.drawer_privacy_policy to "it.jalvatia.android.ui.drawer.legal.PrivacyPolicyMenuActivity",
            R.id.drawer_info_contact to "it.jalvatia.android.ui.drawer.legal.InfoContactActivity",
            R.id.drawer_preferences to "it.jalvatia.android.ui.drawer.preferences.ui.PreferencesActivity"
        )
    }
}
