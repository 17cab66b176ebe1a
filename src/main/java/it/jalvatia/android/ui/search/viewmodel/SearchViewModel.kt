/*
 * Holds the search screen's state as flows. Typing feeds autocomplete suggestions, picking an
 * entry may record a recent search and emits a one-off event, and a chosen product source loads
 * results with the active filters. Suggestions and results each have one job, which is cancelled
 * when a newer request starts, so only the latest request writes its state. Repository calls run
 * on the IO dispatcher. A failure becomes Content.Error, while cancellation is passed on.
 */
package it.jalvatia.android.ui.search.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import it.jalvatia.android.ui.search.activity.ActivityAction
import it.jalvatia.android.ui.search.activity.filters.models.ActiveFilters
import it.jalvatia.android.ui.search.fragments.productsresults.ProductResultSource
import it.jalvatia.android.ui.search.repository.AutocompleteItem
import it.jalvatia.android.ui.search.repository.AutocompleteRetailer
import it.jalvatia.android.ui.search.repository.OpenFiltersEvent
import it.jalvatia.android.ui.search.repository.ProductResult
import it.jalvatia.android.ui.search.repository.RecentSearch
import it.jalvatia.android.ui.search.repository.SearchEvent
import it.jalvatia.android.ui.search.repository.SearchRepository
import it.jalvatia.android.ui.search.repository.SharedBrandSuggestion
import it.jalvatia.android.ui.search.repository.SharedCategorySearch
import it.jalvatia.android.ui.search.repository.SharedCategorySuggestion
import it.jalvatia.dataaccess.entity.recentsearch.RecentSearchType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The search screen's state: the typed text and its suggestions (autocomplete), the products of the
 * chosen search with its filters (results), and what the user picked (searchEvents).
 */
class SearchViewModel : ViewModel() {

    /** The state of a list loaded from the server. */
    sealed class Content<out T> {
        object Loading : Content<Nothing>()
        data class Loaded<T>(val items: List<T>) : Content<T>()
        object Error : Content<Nothing>()
    }

    /**
     * tryEmit never suspends; the buffer of 8 absorbs bursts while a collector is slow. There is
     * no replay, so a value emitted with no collector present is lost.
     */
    private val actions = MutableSharedFlow<ActivityAction>(extraBufferCapacity = 8)
    val activityActions: SharedFlow<ActivityAction> = actions

    private val events = MutableSharedFlow<SearchEvent>(extraBufferCapacity = 8)
    val searchEvents: SharedFlow<SearchEvent> = events

    private val query = MutableStateFlow("")

    /**
     * Starts as an empty Loaded list, so nothing is shown as loading before the first character.
     */
    private val suggestionsState = MutableStateFlow<Content<AutocompleteItem>>(Content.Loaded(emptyList()))
    val suggestions: StateFlow<Content<AutocompleteItem>> = suggestionsState

    private val resultsState = MutableStateFlow<Content<ProductResult>>(Content.Loading)
    val results: StateFlow<Content<ProductResult>> = resultsState

    private val filtersState = MutableStateFlow(ActiveFilters())
    val filters: StateFlow<ActiveFilters> = filtersState

    /**
     * The source shown now. showResults compares against it to skip reloading, and clearSearch
     * nulls it so that an equal source loads again afterwards.
     */
    private var resultSource: ProductResultSource? = null
    private var suggestionsJob: Job? = null
    private var resultsJob: Job? = null

    fun recentSearches(): List<RecentSearch> = SearchRepository.recentSearches()

    /** Whether the user has typed something. */
    fun hasQuery(): Boolean = query.value.isNotEmpty()

    fun onQueryChanged(text: String) {
        query.value = text
        // Cancelling first stops a slow answer for older text from overwriting a newer one. For
        // example, typing "mi" then "mil" leaves only the "mil" request able to write.
        suggestionsJob?.cancel()
        if (text.isEmpty()) {
            suggestionsState.value = Content.Loaded(emptyList())
            return
        }
        suggestionsJob = viewModelScope.launch {
            suggestionsState.value = Content.Loading
            // CancellationException is rethrown, so a cancelled job ends without writing Error
            // over the state of the newer request.
            suggestionsState.value = runCatching { withContext(Dispatchers.IO) { SearchRepository.autocomplete(text) } }
                .fold({ Content.Loaded(it) }, { if (it is CancellationException) throw it; Content.Error })
        }
    }

    /** The user picked an entry; a suggestion is kept among the recent searches. */
    fun onSelected(event: SearchEvent) {
        // Only the four suggestion kinds handled in recentSearchOf are stored. The keyboard is
        // hidden before the event goes out.
        recentSearchOf(event)?.let { SearchRepository.addRecentSearch(it) }
        actions.tryEmit(ActivityAction.HIDE_KEYBOARD)
        events.tryEmit(event)
    }

    /**
     * A retailer entry keeps the whole retailer object. A shared category search also keeps its
     * search text and is stored as PRODUCT_VIRTUAL.
     */
    private fun recentSearchOf(event: SearchEvent): RecentSearch? = when (event) {
        is AutocompleteRetailer -> RecentSearch(event.retailer.id, event.retailer.name, null, RecentSearchType.RETAILER, event.retailer)
        is SharedCategorySuggestion -> RecentSearch(event.category.id, event.category.name, null, RecentSearchType.SHARED_CATEGORY)
        is SharedBrandSuggestion -> RecentSearch(event.brand.id, event.brand.name, null, RecentSearchType.BRAND)
        is SharedCategorySearch -> RecentSearch(event.category.id, event.category.name, event.category.search, RecentSearchType.PRODUCT_VIRTUAL)
        else -> null
    }

    /** The results show the products of source, first without filters. */
    fun showResults(source: ProductResultSource) {
        // Equality decides here: a source equal to the current one keeps its results and filters.
        if (source == resultSource) return
        resultSource = source
        // Filters are reset before loading, so a new source never inherits the previous price
        // range or order.
        filtersState.value = ActiveFilters()
        loadResults()
    }

    fun applyFilters(filters: ActiveFilters) {
        filtersState.value = filters
        loadResults()
    }

    fun openFilters() {
        // With no source, no event is sent. Otherwise the current price range and order travel
        // with the source.
        val source = resultSource ?: return
        val active = filtersState.value
        events.tryEmit(OpenFiltersEvent(active.priceRange, active.orderType, source))
    }

    private fun loadResults() {
        val source = resultSource ?: return
        // Source and filters are read before launching, so the job uses this call's values even if
        // they change while it runs.
        val active = filtersState.value
        resultsJob?.cancel()
        resultsJob = viewModelScope.launch {
            resultsState.value = Content.Loading
            resultsState.value = runCatching { withContext(Dispatchers.IO) { SearchRepository.products(source, active) } }
                .fold({ Content.Loaded(it) }, { if (it is CancellationException) throw it; Content.Error })
        }
    }

    /** The clear button of the search field: the text goes, and the results give way to the suggestions. */
    fun clearSearch(fragmentTag: String) {
        // Only the source is cleared. Results and filters keep their last values until the next
        // showResults resets them.
        resultSource = null
        actions.tryEmit(ActivityAction.CLEAR_SEARCH)
        actions.tryEmit(ActivityAction.REQUEST_FOCUS_ON_SEARCH_VIEW)
    }
}
