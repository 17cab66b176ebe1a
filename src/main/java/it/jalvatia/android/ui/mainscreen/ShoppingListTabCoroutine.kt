/*
 * Publishes true to NavigationBus, matching PreferredRetailersTabCoroutine.
 */
package it.jalvatia.android.ui.mainscreen

import it.jalvatia.android.ui.mainscreen.bus.NavigationBus

internal class ShoppingListTabCoroutine {
    suspend fun run() {
        NavigationBus.publish(true)
    }
}
