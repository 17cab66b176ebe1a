package it.jalvatia.android.ui.search.repository

import it.jalvatia.android.retailer.contract.model.Retailer
import it.jalvatia.android.ui.search.activity.filters.models.OrderType
import it.jalvatia.android.ui.search.activity.filters.models.SearchFiltersItem
import it.jalvatia.android.ui.search.fragments.productsresults.ProductResultSource
import it.jalvatia.android.viewer.contract.model.flyer.Flyer
import it.jalvatia.android.viewer.contract.model.flyergib.FlyerGib
import it.jalvatia.dataaccess.entity.recentsearch.RecentSearchType

/** A product category shared by the retailers (id, name); a virtual one stands for a searched text. */
data class SharedCategory(val id: Int, val name: String, val search: String? = null)

data class SharedBrand(val id: Int, val name: String)

/** A search the user made before: a retailer, a category, a brand or a searched text. */
data class RecentSearch(
    val id: Int,
    val name: String?,
    val search: String?,
    val type: RecentSearchType,
    val retailer: Retailer? = null
)

/** What the user picked on the search screen. */
sealed interface SearchEvent

object SearchEventNone : SearchEvent
data class RecentSearchSelected(val recentSearch: RecentSearch) : SearchEvent
data class RetailerSelected(val retailer: Retailer) : SearchEvent
data class SharedCategorySelected(val category: SharedCategory) : SearchEvent
data class SharedBrandSelected(val brand: SharedBrand) : SearchEvent
data class SharedBrandSuggestion(val brand: SharedBrand) : SearchEvent, AutocompleteItem
data class SharedCategorySuggestion(val category: SharedCategory) : SearchEvent, AutocompleteItem
data class SharedCategorySearch(val category: SharedCategory) : SearchEvent, AutocompleteItem
data class FlyerGibSelected(val gib: FlyerGib) : SearchEvent
data class OpenViewerEvent(val flyer: Flyer) : SearchEvent
data class OpenFiltersEvent(
    val priceRange: SearchFiltersItem.PriceRange,
    val orderType: OrderType,
    val resultSource: ProductResultSource
) : SearchEvent
