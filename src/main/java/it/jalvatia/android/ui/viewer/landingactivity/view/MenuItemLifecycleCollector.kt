/*
 * Collects menu item and toggle pairs only while the owner's lifecycle is at least the given
 * state, passing each pair to the activity through MenuItemToggleCollector.
 */
package it.jalvatia.android.ui.viewer.landingactivity.view

import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import it.jalvatia.android.ui.preferredretailers.toggle.PreferredRetailersToggle
import kotlinx.coroutines.flow.Flow

/**
 * Collects preferred retailer menu-item state changes within a lifecycle-aware scope.
 *
 */
class MenuItemLifecycleCollector(
    private val owner: AppCompatActivity,
    private val state: Lifecycle.State,
    private val menuItemFlow: Flow<Pair<MenuItem, PreferredRetailersToggle>>,
    private val activity: LandingFlyerActivity
) {

    suspend fun start() {
        // Collection is cancelled when the lifecycle falls below state and restarted when it
        // reaches state again, so start suspends until the lifecycle is destroyed.
        owner.lifecycle.repeatOnLifecycle(state) {
            menuItemFlow.collect(MenuItemToggleCollector(activity))
        }
    }

}
