/*
 * Callbacks from the filters rows: order and checkbox taps pass the tapped item, and the search
 * fields report focus and every text change, kept apart for brands and retailers.
 */
package it.jalvatia.android.ui.search.activity.filters.listener

import it.jalvatia.android.ui.search.activity.filters.models.BrandItem
import it.jalvatia.android.ui.search.activity.filters.models.OrderType
import it.jalvatia.android.ui.search.activity.filters.models.RetailerItem

/** What the user does on the rows of the filters screen. */
interface SearchFiltersListener {
    fun onOrderTypeSelected(orderType: OrderType)
    fun onSearchToggled(isOpen: Boolean)
    fun onBrandQueryChanged(query: CharSequence?)
    fun onRetailerQueryChanged(query: CharSequence?)
    fun onBrandSelected(brand: BrandItem)
    fun onRetailerSelected(retailer: RetailerItem)
}
