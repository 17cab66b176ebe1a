/*
 * Publishes the NONE session state on the sequential event bus from the main activity.
 */
package it.jalvatia.android.ui.mainscreen

import it.jalvatia.android.session.coroutines.SequentialEventBus
import it.jalvatia.android.session.coroutines.SessionState

private suspend fun MainActivity.tryToHideDiscovery() {
    SequentialEventBus.publish(SessionState.NONE)
}
