package it.jalvatia.android.ui.mainscreen

import android.view.View
import es.galrobex.android.R
import it.jalvatia.android.ui.mainscreen.home.viewmodel.SharedViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * When the flag is true, notifies the shopping list discovery with the view of the
 * shopping list tab of the bottom navigation.
 */
class ShoppingListDiscoveryCollector(private val activity: MainActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // False emissions are ignored.
        if (value) {
            // The shopping list tab must exist in the bottom navigation; a missing view throws
            // below.
            val view: View? = activity.bottomNavigationView.findViewById(R.id.bottom_bar_shoppinglist)
            activity.sharedViewModel.notifyDiscoveryStatus(SharedViewModel.DiscoveryStatus.NeedToShowShoppingListDiscovery(view = view!!))
        }
    }
}
