/*
 * Forwards each emitted saved items count unchanged to the screen controller's count setter.
 */
package it.jalvatia.android.ui.viewer.landingactivity.view

import kotlinx.coroutines.flow.FlowCollector

class SavedItemsCountCollector(
    private val activity: LandingFlyerActivity,
) : FlowCollector<Int> {

    override suspend fun emit(value: Int) {
        activity.screenController.value.setSavedItemsCount(value)
    }
}
