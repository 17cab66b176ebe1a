/*
 * Holds the state of the filters screen. It loads the search's filter data on each loadResults
 * call, applies every user change to a new copy of ActiveFilters, and rebuilds the whole row list
 * in render. The screen reads three flows: the rows or a loading or empty state, whether apply and
 * reset are enabled, and the finish event carrying the chosen filters. Every change goes through
 * render, so all three reflect the current filters, queries and search-open flag. A companion map
 * keeps filters per result source and is shared by every instance.
 */
package it.jalvatia.android.ui.search.activity.filters.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import es.galrobex.android.R
import it.jalvatia.android.ui.search.activity.filters.models.ActiveFilters
import it.jalvatia.android.ui.search.activity.filters.models.BrandItem
import it.jalvatia.android.ui.search.activity.filters.models.OrderType
import it.jalvatia.android.ui.search.activity.filters.models.RetailerItem
import it.jalvatia.android.ui.search.activity.filters.models.SearchFiltersItem
import it.jalvatia.android.ui.search.fragments.productsresults.ProductResultSource
import it.jalvatia.android.ui.search.repository.SearchFiltersData
import it.jalvatia.android.ui.search.repository.SearchRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The filters of a search: loads what the server has for it (retailers, brands, prices), keeps the
 * user's choices and hands them back on apply. Retailers and brands chosen for a search are kept
 * (saveActiveFilters) for the next time its filters open.
 */
class SearchFiltersViewModel(
    private val source: ProductResultSource,
    currentFilters: ActiveFilters
) : ViewModel() {

    sealed class StatusView {
        object Loading : StatusView()
        data class Success(val items: List<SearchFiltersItem>) : StatusView()
        object Empty : StatusView()
    }

    sealed class ButtonStatus {
        object ApplyDisabled : ButtonStatus()
        object ResetDisabled : ButtonStatus()
        object ApplyEnabled : ButtonStatus()
        object ResetEnabled : ButtonStatus()
    }

    sealed class UserAction {
        data class Finish(val filters: ActiveFilters) : UserAction()
    }

    /**
     * Saved retailers and brands are kept for this source, but order and price come from the
     * caller. Example: saved brands [3] and caller order PRICE_ASC give initial brands [3] with
     * PRICE_ASC. With nothing saved, currentFilters is used as is.
     */
    private val initial: ActiveFilters = saved[source]
        ?.copy(orderType = currentFilters.orderType, priceRange = currentFilters.priceRange) ?: currentFilters
    /**
     * Compared with initial in render: apply is enabled only while the choices differ from those
     * the screen opened with.
     */
    private var filters = initial
    /**
     * Null until a load succeeds, and null again after a failed one; render then shows Empty.
     */
    private var data: SearchFiltersData? = null
    private var searchOpen = false
    private var retailerQuery = ""
    private var brandQuery = ""

    private val status = MutableStateFlow<StatusView>(StatusView.Loading)
    /**
     * render always emits an apply state and then a reset state, so replay = 2 holds the latest of
     * each for a collector that starts late.
     */
    private val buttons = MutableSharedFlow<ButtonStatus>(replay = 2)
    /**
     * The extra slot lets tryEmit hand Finish to a collector that is briefly busy; with no
     * collector at all, the event is not kept.
     */
    private val actions = MutableSharedFlow<UserAction>(extraBufferCapacity = 1)

    fun statusViewFlow(): Flow<StatusView> = status
    fun buttonStatusFlow(): Flow<ButtonStatus> = buttons
    fun userActionFlow(): Flow<UserAction> = actions

    fun loadResults() {
        viewModelScope.launch {
            status.value = StatusView.Loading
            // Any failure of the request or of parsing turns into null data instead of an
            // exception. The request runs on the IO dispatcher, and render runs back in
            // viewModelScope.
            data = runCatching { withContext(Dispatchers.IO) { SearchRepository.filters(source) } }.getOrNull()
            render()
        }
    }

    fun selectOrderType(orderType: OrderType) = update(filters.copy(orderType = orderType))

    fun toggleRetailer(retailer: RetailerItem) = update(filters.copy(listOfCheckedRetailersId = filters.listOfCheckedRetailersId.toggle(retailer.id)))

    fun toggleBrand(brand: BrandItem) = update(filters.copy(listOfCheckedBrandsId = filters.listOfCheckedBrandsId.toggle(brand.id)))

    fun setSearchOpen(isOpen: Boolean) {
        // Repeated calls with the same value do not rebuild the list.
        if (searchOpen == isOpen) return
        searchOpen = isOpen
        render()
    }

    fun updateRetailerQuery(query: CharSequence?) {
        // A null query counts as empty text, and an unchanged text skips the rebuild.
        if (retailerQuery == query?.toString().orEmpty()) return
        retailerQuery = query?.toString().orEmpty()
        render()
    }

    fun updateBrandQuery(query: CharSequence?) {
        if (brandQuery == query?.toString().orEmpty()) return
        brandQuery = query?.toString().orEmpty()
        render()
    }

    fun applyFilters() {
        // Sends the current filters without saving them; saveActiveFilters is a separate call.
        actions.tryEmit(UserAction.Finish(filters))
    }

    /**
     * Resets to a default ActiveFilters rather than to initial, so apply stays enabled if the
     * screen opened with filters set.
     */
    fun resetFilters() = update(ActiveFilters())

    fun saveActiveFilters(filters: ActiveFilters) {
        // Stored in the companion map, so it outlives this view model and seeds initial of the
        // next one built for the same source key.
        saved[source] = filters
    }

    private fun update(filters: ActiveFilters) {
        this.filters = filters
        render()
    }

    /**
     * Adds the id if absent and removes it if present: [1, 4] toggled with 4 gives [1]; [1]
     * toggled with 4 gives [1, 4].
     */
    private fun List<Int>.toggle(id: Int) = if (id in this) this - id else this + id

    private fun render() {
        // Both button states are emitted before the Empty check, so the buttons track the filters
        // even when there is no data.
        buttons.tryEmit(if (filters != initial) ButtonStatus.ApplyEnabled else ButtonStatus.ApplyDisabled)
        buttons.tryEmit(if (filters.isEmpty()) ButtonStatus.ResetDisabled else ButtonStatus.ResetEnabled)
        val data = data
        // Empty when loading failed or the search has neither retailers nor brands, even if it has
        // a price range.
        if (data == null || (data.retailers.isEmpty() && data.brands.isEmpty())) {
            status.value = StatusView.Empty
            return
        }
        val items = mutableListOf<SearchFiltersItem>(SearchFiltersItem.Header(R.string.search_filters_order))
        // One Order row per OrderType constant, in declaration order, with only the current order
        // selected.
        OrderType.values().forEach { items += SearchFiltersItem.Order(it, it == filters.orderType) }
        // The price section needs both server bounds, and a bound the user set replaces the
        // server's. Example: user max 20.0 with server range 1.5 to 99.0 gives PriceRange(1.5,
        // 20.0).
        if (data.priceMin != null && data.priceMax != null) {
            items += SearchFiltersItem.Header(R.string.search_filters_price)
            items += SearchFiltersItem.PriceRange(filters.priceRange.minPrice ?: data.priceMin, filters.priceRange.maxPrice ?: data.priceMax)
        }
        if (data.retailers.isNotEmpty()) {
            items += SearchFiltersItem.Header(R.string.search_filters_retailers)
            // When search is open, each list gets its field right under its header, before the
            // rows it filters.
            if (searchOpen) items += SearchFiltersItem.SearchField(false, retailerQuery)
            // Case-insensitive substring match, so an empty query keeps every retailer. Checked
            // state comes from the ids in filters, so ticks survive filtering out and back in.
            data.retailers.filter { (r, _) -> r.name.contains(retailerQuery, ignoreCase = true) }.forEach { (r, count) ->
                items += RetailerItem(r.id, r.name, count, r.id in filters.listOfCheckedRetailersId)
            }
        }
        if (data.brands.isNotEmpty()) {
            items += SearchFiltersItem.Header(R.string.search_filters_brands)
            if (searchOpen) items += SearchFiltersItem.SearchField(true, brandQuery)
            data.brands.filter { it.name.contains(brandQuery, ignoreCase = true) }.forEach {
                items += BrandItem(it.id, it.name, it.id in filters.listOfCheckedBrandsId)
            }
        }
        // StateFlow skips a value equal to the current one, so an unchanged row list is not
        // emitted again.
        status.value = StatusView.Success(items)
    }

    /**
     * Shared by every SearchFiltersViewModel and never cleared here, so an entry lasts as long as
     * the process.
     */
    private companion object {
        /** The filters last applied to each search. */
        val saved = mutableMapOf<ProductResultSource, ActiveFilters>()
    }
}
