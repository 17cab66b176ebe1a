/*
 * Calls the activity's location change handler for each true flag; false flags do nothing.
 */
package it.jalvatia.android.ui.mainscreen

import kotlinx.coroutines.flow.FlowCollector

class LocationChangedCollector(private val activity: MainActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) activity.onLocationChanged()
    }
}
