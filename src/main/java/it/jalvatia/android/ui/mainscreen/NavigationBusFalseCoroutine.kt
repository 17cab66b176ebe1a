/*
 * Publishes false to NavigationBus; run can only be called from coroutines.
 */
package it.jalvatia.android.ui.mainscreen

import it.jalvatia.android.ui.mainscreen.bus.NavigationBus

internal class NavigationBusFalseCoroutine {
    suspend fun run() {
        NavigationBus.publish(false)
    }
}
