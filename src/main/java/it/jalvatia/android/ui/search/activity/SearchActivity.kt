/*
 * Runs the search screen, where a SearchView drives one fragment container that swaps between an
 * autocomplete fragment and a product results fragment. Each text change is normalized and passed
 * to the view model. The view model answers on two flows, both collected in lifecycleScope:
 * activity actions that toggle the keyboard, focus and search view state, and search events that
 * set the query text, show results, open retailer details, launch the viewer or open filters.
 * Filters come back through a result launcher registered in onCreate and are handed back to the
 * view model. The suppressAutocomplete flag links the event handlers to the query listener, so a
 * setQuery made in code does not swap the results back to autocomplete.
 */
package it.jalvatia.android.ui.search.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.dvc.session.identifiers.SearchAutocompleteProductIdentifier
import com.melretec.sftracker.dvc.session.identifiers.SearchIdentifier
import com.melretec.sftracker.dvc.session.identifiers.SearchOpenViewerIdentifier
import com.melretec.sftracker.dvc.session.identifiers.SearchResultsDominationIdentifier
import com.melretec.sftracker.dvc.session.identifiers.SearchResultsSponsoredIdentifier
import com.melretec.sftracker.dvc.session.identifiers.SearchResultsStandardIdentifier
import es.galrobex.android.R
import it.jalvatia.android.data.model.gib.FromType
import it.jalvatia.android.databinding.ActivitySearchBinding
import it.jalvatia.android.ui.base.activity.BaseActivity
import it.jalvatia.android.ui.search.activity.filters.FiltersActivityBuilder
import it.jalvatia.android.ui.search.activity.filters.models.ActiveFilters
import it.jalvatia.android.ui.search.fragments.autocomplete.AutocompleteFragment
import it.jalvatia.android.ui.search.fragments.productsresults.ProductResultSource
import it.jalvatia.android.ui.search.fragments.productsresults.ProductResultsFragment
import it.jalvatia.android.ui.search.repository.AutocompleteRetailer
import it.jalvatia.android.ui.search.repository.RecentSearchSelected
import it.jalvatia.android.ui.search.repository.RetailerSelected
import it.jalvatia.android.ui.search.repository.SearchEvent
import it.jalvatia.android.ui.search.repository.SearchEventNone
import it.jalvatia.android.ui.search.repository.SharedBrandSelected
import it.jalvatia.android.ui.search.repository.SharedBrandSuggestion
import it.jalvatia.android.ui.search.repository.SharedCategorySearch
import it.jalvatia.android.ui.search.repository.SharedCategorySelected
import it.jalvatia.android.ui.search.repository.SharedCategorySuggestion
import it.jalvatia.android.ui.search.repository.OpenFiltersEvent
import it.jalvatia.android.ui.search.repository.OpenViewerEvent
import it.jalvatia.android.ui.search.repository.FlyerGibSelected
import it.jalvatia.android.ui.search.retailerdetails.RetailerDetailsBuilder
import it.jalvatia.android.ui.search.viewmodel.SearchViewModel
import it.jalvatia.android.utils.ext.getExtraSource
import it.jalvatia.android.utils.featuretoggle.resolveString
import it.jalvatia.android.utils.hideKeyboard
import it.jalvatia.android.utils.search.extractRetailer
import it.jalvatia.android.utils.search.isRetailerSearch
import it.jalvatia.android.utils.search.normalizeQuery
import it.jalvatia.android.viewer.contract.model.flyergib.FlyerGib
import it.jalvatia.android.viewer.feature.router.ViewerRouter
import it.jalvatia.dataaccess.entity.recentsearch.RecentSearchType
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class SearchActivity : BaseActivity() {

    /**
     * Assigned in onCreate before the collectors start, so an OpenFiltersEvent always finds it
     * set; the Activity Result API requires registration before the activity reaches STARTED.
     */
    private lateinit var filtersResultLauncher: ActivityResultLauncher<Intent>

    private val viewModel: SearchViewModel by viewModels()

    private lateinit var binding: ActivitySearchBinding

    /**
     * Read once from the launching intent's extras and reused for every autocomplete fragment;
     * null when there is no intent or no stored source.
     */
    private val initialSource: ExitMethod? by lazy {
        intent?.let { intent ->
            intent.extras.getExtraSource(EXTRA_SOURCE_KEY)
        }
    }

    private val router: ViewerRouter by lazy { ViewerRouter(this) }

    /**
     * When true, the next onQueryTextChange skips showing autocomplete; that listener resets the
     * flag after each change, so it covers a single text change.
     */
    private var suppressAutocomplete = false

    /**
     * Lazy views read binding, so they must not be touched before onCreate assigns it;
     * setupSearchView is their first use.
     */
    private val searchContainer: FrameLayout by lazy { binding.searchFragmentContainer }

    private val searchView: SearchView by lazy { binding.searchView }

    /**
     * Replaces whatever is in the container and tags it so isAutocompleteShowing can find it;
     * commit is asynchronous, so visibility checks made right afterward still see the previous
     * fragment.
     */
    private fun showAutocomplete(source: ExitMethod?, hasToShowRecentSearches: Boolean) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.search_fragment_container,
                AutocompleteFragment.newInstance(source, hasToShowRecentSearches), AUTOCOMPLETE_FRAGMENT_TAG)
            .commit()
    }

    /**
     * Results are always tagged with SearchIdentifier, whatever event led here.
     */
    private fun showResults(resultSource: ProductResultSource) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.search_fragment_container,
                ProductResultsFragment.newInstance(SearchIdentifier, resultSource), RESULTS_FRAGMENT_TAG)
            .commit()
    }

    /**
     * Only RESULT_OK applies filters, so cancelling leaves the current ones untouched; an OK
     * result with no data or no matching extra applies a default ActiveFilters() instead.
     */
    private fun registerFiltersResult() = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult ->
        if (activityResult.resultCode == Activity.RESULT_OK) {
            val activeFilters =
                activityResult.data?.let { data ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        data.getParcelableExtra(FILTERS_RESULT_KEY, ActiveFilters::class.java)
                    } else {
                        data.getParcelableExtra<Parcelable>(FILTERS_RESULT_KEY) as? ActiveFilters
                    }
                } ?: ActiveFilters()
            viewModel.applyFilters(activeFilters)
        }
    }

    /**
     * Picks the tracking source from the fragment visible now, checking autocomplete first. For
     * example, a product gib tapped in autocomplete gives SearchAutocompleteProductIdentifier, a
     * Sponsored gib in results gives SearchResultsSponsoredIdentifier, and with neither fragment
     * visible the result is SearchIdentifier.
     */
    private fun resolveSource(gib: FlyerGib): ExitMethod = when {
        isAutocompleteShowing() -> if (gib.isProductSearch) SearchAutocompleteProductIdentifier else SearchIdentifier
        // Used as an expression, this when must cover every FromType, so a new type needs a branch
        // here.
        isResultsShowing() -> when (gib.type) {
            FromType.Domination -> SearchResultsDominationIdentifier
            FromType.Sponsored -> SearchResultsSponsoredIdentifier
            FromType.Standard -> SearchResultsStandardIdentifier
        }
        else -> SearchIdentifier
    }

    /**
     * A fragment counts only if it is found by tag and visible (added, not hidden, attached); one
     * whose replace is still pending is not yet found.
     */
    private fun isAutocompleteShowing(): Boolean {
        val fragment = supportFragmentManager.findFragmentByTag(AUTOCOMPLETE_FRAGMENT_TAG) as? AutocompleteFragment
        return fragment != null && fragment.isVisible
    }

    private fun isResultsShowing(): Boolean {
        val fragment = supportFragmentManager.findFragmentByTag(RESULTS_FRAGMENT_TAG) as? ProductResultsFragment
        return fragment != null && fragment.isVisible
    }

    /**
     * Focus goes to the container so the search view does not take focus and open the keyboard
     * when the screen starts.
     */
    private fun setupSearchView() {
        searchView.setupListeners()
        searchContainer.requestFocus()
    }

    /**
     * Looks up the AppCompat close button and text field by id; a missing view is skipped rather
     * than failing.
     */
    private fun SearchView.enableSearchViewButtons(enabled: Boolean) {
        findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)?.isEnabled = enabled
        findViewById<SearchView.SearchAutoComplete>(androidx.appcompat.R.id.search_src_text)?.isEnabled = enabled
    }

    /**
     * Maps each ActivityAction from the view model to a direct UI change; lifecycleScope runs it
     * on the main thread.
     */
    private inner class MyCollectorActivityAction : FlowCollector<ActivityAction> {
        override suspend fun emit(value: ActivityAction) {
            when (value) {
                ActivityAction.HIDE_KEYBOARD -> hideKeyboard(this@SearchActivity)
                ActivityAction.HIDE_KEYBOARD_AND_DISABLE_SEARCH -> {
                    hideKeyboard(this@SearchActivity)
                    searchView.enableSearchViewButtons(false)
                }
                ActivityAction.ENABLE_SEARCH -> {
                    searchView.enableSearchViewButtons(true)
                }
                // Clearing still fires onQueryTextChange, which sends the empty normalized query
                // to the view model and may bring autocomplete back.
                ActivityAction.CLEAR_SEARCH -> searchView.setQuery(EMPTY, false)

                ActivityAction.REQUEST_FOCUS_ON_SEARCH_VIEW -> searchView.requestFocus()
            }
        }
    }

    /**
     * Collection lasts until the lifecycle is destroyed, including while the activity is stopped.
     */
    private fun observeActivityActions() {
        lifecycleScope.launch{
            viewModel.activityActions.collect(MyCollectorActivityAction())
        }
    }

    /**
     * Observes and reacts to search result events emitted by [viewModel].
     */
    private inner class MyCollectorSearchResult : FlowCollector<SearchEvent> {

        override suspend fun emit(searchEvent: SearchEvent) {
            when (searchEvent) {
                is SearchEventNone -> Unit
                is RecentSearchSelected -> {
                    val recentSearch = searchEvent.recentSearch
                    // A retailer recent search opens retailer details and leaves the query and
                    // fragment as they are; if no retailer can be extracted, nothing happens.
                    if (recentSearch.isRetailerSearch()) {
                        val retailer = recentSearch.extractRetailer()
                        if (retailer != null) {
                            RetailerDetailsBuilder()
                                .withContext(this@SearchActivity)
                                .withSource(SearchIdentifier)
                                .withRetailer(retailer)
                                .build()
                                .start()
                        }
                        return
                    }
                    // Left false, so the text change from setQuery may briefly show autocomplete;
                    // showResults is committed after it and replaces it.
                    this@SearchActivity.suppressAutocomplete = false
                    searchView.setQuery(recentSearch.name, false)
                    // BRAND maps to a brand source, PRODUCT_VIRTUAL to a virtual category built
                    // from the stored search text, and any other type to a category by id; a null
                    // name or search becomes an empty string.
                    val source = when (recentSearch.type) {
                        RecentSearchType.BRAND -> ProductResultSource.FromSharedBrand(recentSearch.id, recentSearch.name ?: EMPTY)
                        RecentSearchType.PRODUCT_VIRTUAL -> ProductResultSource.FromSharedCategoryVirtual(recentSearch.search ?: EMPTY)
                        else -> ProductResultSource.FromSharedCategory(recentSearch.id, recentSearch.name ?: EMPTY)
                    }
                    showResults(source)
                }
                is RetailerSelected -> RetailerDetailsBuilder()
                        .withContext(this@SearchActivity)
                        .withSource(SearchIdentifier)
                        .withRetailer(searchEvent.retailer)
                        .build()
                        .start()

                is SharedCategorySelected -> {
                    // Set true so the text change from setQuery does not swap in autocomplete;
                    // results are shown only if they are not already visible, so a category picked
                    // within results keeps the existing fragment.
                    this@SearchActivity.suppressAutocomplete = true
                    val category = searchEvent.category
                    this@SearchActivity.searchView.setQuery(category.name, false)
                    if (!this@SearchActivity.isResultsShowing()) {
                        this@SearchActivity.showResults(
                            ProductResultSource.FromSharedCategory(category.id, category.name)
                        )
                    }
                }

                is SharedBrandSelected -> {
                    val brand = searchEvent.brand
                    // Same path as a brand suggestion: set the query, let the listener react, then
                    // replace the container with brand results.
                    this@SearchActivity.suppressAutocomplete = false
                    searchView.setQuery(brand.name, false)
                    showResults(ProductResultSource.FromSharedBrand(brand.id, brand.name))
                }

                is AutocompleteRetailer -> RetailerDetailsBuilder()
                        .withContext(this@SearchActivity)
                        .withSource(SearchIdentifier)
                        .withRetailer(searchEvent.retailer)
                        .build()
                        .start()
                is SharedBrandSuggestion -> {
                    val brand = searchEvent.brand
                    this@SearchActivity.suppressAutocomplete = false
                    searchView.setQuery(brand.name, false)
                    showResults(ProductResultSource.FromSharedBrand(brand.id, brand.name))
                }
                is SharedCategorySuggestion -> {
                    val category = searchEvent.category
                    this@SearchActivity.suppressAutocomplete = false
                    this@SearchActivity.searchView.setQuery(category.name, false)
                    this@SearchActivity.showResults(
                        ProductResultSource.FromSharedCategory(category.id, category.name)
                    )
                }
                is SharedCategorySearch -> {
                    val category = searchEvent.category
                    // Unlike the other category events, this one builds a virtual source from the
                    // category's search text, not from its id.
                    suppressAutocomplete = false
                    searchView.setQuery(category.name, false)
                    showResults(ProductResultSource.FromSharedCategoryVirtual(searchEvent.category.search ?: EMPTY))
                }

                is FlyerGibSelected -> {
                    // The exit method depends on which fragment is visible when the event arrives,
                    // not when the gib was shown.
                    val exitMethod = resolveSource(searchEvent.gib)
                    router.launchViewerAndWait(searchEvent.gib, exitMethod)
                }
                is OpenViewerEvent -> router.launchViewer(this@SearchActivity, searchEvent.flyer, SearchOpenViewerIdentifier)
                is OpenFiltersEvent -> FiltersActivityBuilder()
                    .withContext(this@SearchActivity)
                    .withSource(SearchIdentifier)
                    .withResultSource(searchEvent.resultSource)
                    .withPriceRange(searchEvent.priceRange)
                    .withOrderType(searchEvent.orderType)
                    .build()
                    .launch(filtersResultLauncher)
            }
        }
    }

    private fun observeSearchItemSelected() {
        lifecycleScope.launch {
            viewModel.searchEvents.collect(MyCollectorSearchResult())
        }
    }

    /**
     * Autocomplete is checked first; null means neither fragment is visible.
     */
    private fun getActiveFragmentTag(): String? = when {
        isAutocompleteShowing() -> AUTOCOMPLETE_FRAGMENT_TAG
        isResultsShowing() -> RESULTS_FRAGMENT_TAG
        else -> null
    }

    private fun SearchView.setupListeners() {
        findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)
            ?.setOnClickListener {
                // Setting this listener replaces the SearchView's own close handling, so clearing
                // is up to the view model; with no visible fragment the click does nothing.
                val tag = getActiveFragmentTag()
                if (tag != null) {
                    viewModel.clearSearch(tag)
                }
            }
        // resolveString chooses between the two hint resources.
        queryHint = getString(resolveString(R.string.search_hint, R.string.search_hint_without_products))
        setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Returning true marks submit as handled, so the keyboard action does nothing more;
            // queries flow only through text changes.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            // Typing "a" while results are visible and the flag is false shows autocomplete with
            // recent searches; the view model is told about every change, whichever fragment is
            // shown.
            override fun onQueryTextChange(newText: String): Boolean {
                if (!isAutocompleteShowing() && !suppressAutocomplete) {
                    showAutocomplete(initialSource, true)
                }
                suppressAutocomplete = false
                viewModel.onQueryChanged(newText.normalizeQuery())
                return true
            }
        })
        // Only the left padding is set from the dimension; the other sides are zeroed.
        findViewById<TextView>(androidx.appcompat.R.id.search_src_text).setPadding(resources.getDimensionPixelSize(R.dimen.search_padding_left_textview_searchview), 0, 0, 0)
    }

    override fun setupToolbar() {
        setDisplayHomeAsUp(true)
        // The up button shows a close icon instead of the back arrow.
        supportActionBar?.setHomeAsUpIndicator(getDrawable(R.drawable.icon_close))
    }

    override fun onResume() {
        super.onResume()
        // Clearing focus on each resume keeps the keyboard from opening when the user returns to
        // this screen.
        searchView.clearFocus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters: binding before the lazy views, the launcher before STARTED, the
        // collectors before the first fragment, so early events can reach a ready UI.
        super.onCreate(savedInstanceState)
        // Pairs with onFinishTransition: the screen slides down on entry and slides up on exit.
        overridePendingTransition(R.anim.anim_enter_sliding_down, R.anim.no_change)
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        filtersResultLauncher = registerFiltersResult()
        setupToolbar()
        setupSearchView()
        observeSearchItemSelected()
        observeActivityActions()

        // Uses replace, so a recreated activity swaps in a fresh autocomplete fragment without
        // stacking a second one; recent searches are not shown at this first display.
        showAutocomplete(initialSource, false)
    }

    override fun onFinishTransition() {
        overridePendingTransition(R.anim.no_change, R.anim.anim_exit_sliding_up)
    }

    companion object {
        private const val AUTOCOMPLETE_FRAGMENT_TAG = "autocompleteFragment"
        private const val RESULTS_FRAGMENT_TAG = "resultsFragment"
        private const val EXTRA_SOURCE_KEY = ".extraSource"
        private const val FILTERS_RESULT_KEY = ".filtersResult"
        private const val EMPTY = ""

        /**
         * Builds the launch intent; the source stored here is what initialSource reads back.
         */
        fun intent(context: Context, source: ExitMethod): Intent =
            Intent(context, SearchActivity::class.java).putExtra(EXTRA_SOURCE_KEY, source)
    }
}
