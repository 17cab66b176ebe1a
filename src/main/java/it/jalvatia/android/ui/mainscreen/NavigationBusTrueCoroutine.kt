/*
 * Publishes true to NavigationBus; run can only be called from coroutines.
 */
package it.jalvatia.android.ui.mainscreen

import it.jalvatia.android.ui.mainscreen.bus.NavigationBus

internal class NavigationBusTrueCoroutine {
    suspend fun run() {
        NavigationBus.publish(true)
    }
}
