package it.jalvatia.android.ui.mainscreen

import it.jalvatia.android.ui.mainscreen.home.viewmodel.SharedViewModel
import kotlinx.coroutines.flow.FlowCollector

class DiscoveryStatusCollector(private val activity: MainActivity) : FlowCollector<SharedViewModel.DiscoveryStatus> {
    override suspend fun emit(value: SharedViewModel.DiscoveryStatus) {
        // Checked in order: category tab discovery, shopping list discovery, then idle; a status
        // matching none is ignored.
        when (activity.isCategoryTabEvent(value)) {
            // The cast requires isCategoryTabEvent to accept only this subtype.
            true -> activity.showDiscovery(value as SharedViewModel.DiscoveryStatus.NeedToShowCategoryTabBarDiscovery)
            else -> {
                when (activity.isShoppingListDiscoveryStatus(value)) {
                    true -> activity.showSecondaryDiscovery(value as SharedViewModel.DiscoveryStatus.NeedToShowShoppingListDiscovery)
                    else -> if (activity.isIdleStatus(value)) activity.dismissDiscovery()
                }
            }
        }
    }
}
