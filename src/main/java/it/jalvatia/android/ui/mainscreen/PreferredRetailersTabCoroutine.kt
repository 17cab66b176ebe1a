/*
 * Publishes true to NavigationBus, the same value NavigationBusTrueCoroutine sends.
 */
package it.jalvatia.android.ui.mainscreen

import it.jalvatia.android.ui.mainscreen.bus.NavigationBus

internal class PreferredRetailersTabCoroutine {
    suspend fun run() {
        NavigationBus.publish(true)
    }
}
