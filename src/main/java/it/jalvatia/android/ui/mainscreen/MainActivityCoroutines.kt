package it.jalvatia.android.ui.mainscreen

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import es.galrobex.android.R
import it.jalvatia.android.ui.mainscreen.home.viewmodel.SharedViewModel
import it.jalvatia.android.utils.ActivityHelper

// The main screen's suspend steps, run from its lifecycleScope.

suspend fun showLocationErrorCoroutine(activity: MainActivity) =
    ActivityHelper.showMessage(activity, activity.getString(R.string.message_error_gps_location_error))

suspend fun preferredRetailersTabCoroutine() = PreferredRetailersTabCoroutine().run()

suspend fun shoppingListTabCoroutine() = ShoppingListTabCoroutine().run()

suspend fun categoriesTabCoroutine() = NavigationBusTrueCoroutine().run()

suspend fun cardPlusTabCoroutine() = NavigationBusTrueCoroutine().run()

/** A dismissed discovery gives the bottom navigation back. */
suspend fun dismissDiscoveryCoroutine() = NavigationBusTrueCoroutine().run()

/** The location settings were turned on: the place is shown again. */
suspend fun intentSenderResultCoroutine(activity: MainActivity) = activity.onSettingsChanged()

/**
 * In the second session, while the screen is at least in the given state, the categories tab
 * gets its discovery, and the bottom navigation waits for it.
 */
suspend fun discoveryTriggerCoroutine(activity: MainActivity, state: Lifecycle.State) = activity.repeatOnLifecycle(state) {
    activity.sharedViewModel.observeSessionSecond().collect { second ->
        val tab = activity.bottomNavigationView.findViewById<android.view.View>(R.id.bottom_bar_categories)
        if (second && tab != null) {
            NavigationBusFalseCoroutine().run()
            activity.sharedViewModel.notifyDiscoveryStatus(SharedViewModel.DiscoveryStatus.NeedToShowCategoryTabBarDiscovery(tab))
        }
    }
}
