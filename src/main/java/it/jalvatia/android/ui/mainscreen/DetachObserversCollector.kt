package it.jalvatia.android.ui.mainscreen

import kotlinx.coroutines.flow.FlowCollector

/**
 * Detaches the activity's observers when the emitted flag is false.
 */
class DetachObserversCollector(private val activity: MainActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // True is ignored; every false emission detaches again, even when repeated.
        if (value == false) {
            activity.detachObservers()
        }
    }
}
