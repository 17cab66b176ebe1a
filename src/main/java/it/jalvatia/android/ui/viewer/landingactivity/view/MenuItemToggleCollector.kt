package it.jalvatia.android.ui.viewer.landingactivity.view

import android.view.MenuItem
import it.jalvatia.android.ui.preferredretailers.toggle.PreferredRetailersToggle
import kotlinx.coroutines.flow.FlowCollector

/**
 * Delegates preferred retailer icon updates once the menu item and its toggle state are available.
 *
 */
internal class MenuItemToggleCollector(
    private val activity: LandingFlyerActivity
) : FlowCollector<Pair<MenuItem, PreferredRetailersToggle>> {

    override suspend fun emit(value: Pair<MenuItem, PreferredRetailersToggle>) {
        handleMenuItemToggle(value)
    }

    /**
     * Repeated pairs are not filtered, so the icon update runs for every emission, even an
     * identical one.
     */
    private fun handleMenuItemToggle(pair: Pair<MenuItem, PreferredRetailersToggle>) {
        activity.applyFavoriteStatus(pair.first, pair.second)
    }

}
