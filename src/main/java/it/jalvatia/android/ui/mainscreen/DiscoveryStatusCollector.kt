package it.jalvatia.android.ui.mainscreen

import it.jalvatia.android.ui.mainscreen.home.viewmodel.SharedViewModel
import kotlinx.coroutines.flow.FlowCollector

class DiscoveryStatusCollector(private val activity: MainActivity) : FlowCollector<SharedViewModel.DiscoveryStatus> {
    override suspend fun emit(value: SharedViewModel.DiscoveryStatus) {
        // Checked in order: discovery, card plus, then settings; a status matching none is
        // ignored.
        when (activity.isDiscoveryEvent(value)) {
            // The cast requires isDiscoveryEvent to accept only this subtype.
            true -> activity.onDiscoveryEvent(value as SharedViewModel.DiscoveryStatus.NeedToShowCategoryTabBarDiscovery)
            else -> {
                when (activity.isCardPlusEvent(value)) {
                    true -> activity.onSecondaryDiscoveryEvent(value as SharedViewModel.DiscoveryStatus.NeedToShowShoppingListDiscovery)
                    else -> if (activity.isSettingsEvent(value)) activity.onDiscoveryDismissed()
                }
            }
        }
    }
}
