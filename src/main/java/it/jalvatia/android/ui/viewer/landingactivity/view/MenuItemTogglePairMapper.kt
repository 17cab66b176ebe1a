package it.jalvatia.android.ui.viewer.landingactivity.view

import android.view.MenuItem
import it.jalvatia.android.ui.preferredretailers.toggle.PreferredRetailersToggle

/**
 * Combines a menu item instance with its toggle state before it is consumed through the pipeline.
 *
 */
class MenuItemTogglePairMapper {

    /**
     * Being suspend lets this be passed to suspending flow operators. The body never suspends.
     */
    suspend operator fun invoke(
        menuItem: MenuItem,
        toggleState: PreferredRetailersToggle
    ): Pair<MenuItem, PreferredRetailersToggle> =
        Pair(menuItem, toggleState)

}
