package it.jalvatia.android.ui.mainscreen

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import it.jalvatia.android.data.bus.EventBus

/**
 * Collects the event bus flow while the owner's lifecycle is at least in the given state.
 */
internal suspend inline fun MainActivity.observeApiEngineSetUpCompleted(
    owner: LifecycleOwner,
    state: Lifecycle.State,
) = owner.lifecycle.repeatOnLifecycle(state) {
    // Collection is cancelled when the lifecycle drops below the state and restarts on re-entry.
    EventBus.events().collect(LocationChangedCollector(this@observeApiEngineSetUpCompleted))
}
