package it.jalvatia.android.ui.mainscreen

import it.jalvatia.android.ui.mainscreen.bus.NavigationBus

private class PreferredRetailersTabCoroutine {
    /**
     * Publishes true to the navigation bus, the same as the shopping-list tab.
     */
    suspend fun run() {
        NavigationBus.publish(true)
    }
}
