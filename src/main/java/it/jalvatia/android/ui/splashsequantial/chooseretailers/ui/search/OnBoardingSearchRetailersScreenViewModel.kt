/*
 * Drives an onboarding screen where the user searches retailers and marks them as preferred. It
 * combines the stream of saved preferred retailers with a debounced query, and turns each pair
 * into one OnBoardingSearchState that is published through state. A blank query gives the default
 * list, typed text gives search results, and a failure gives Error. Nothing is published until
 * fetchRetailersList starts collecting. After that, onSearchUpdate feeds the query and
 * onRetailerTap changes preferences. Those changes reach the screen only through the
 * preferred-retailers stream.
 */
package it.jalvatia.android.ui.splashsequantial.chooseretailers.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import es.galrobex.android.R
import it.jalvatia.android.retailer.contract.model.Retailer
import it.jalvatia.android.ui.common.customviews.emptystate.EmptyState
import it.jalvatia.android.ui.preferredretailers.PreferredRetailer
import it.jalvatia.android.ui.preferredretailers.usecases.interfaces.AddPreferredRetailerUseCase
import it.jalvatia.android.ui.preferredretailers.usecases.interfaces.GetAllPreferredRetailersUseCase
import it.jalvatia.android.ui.preferredretailers.usecases.interfaces.RemovePreferredRetailerUseCase
import it.jalvatia.android.ui.search.engine.source.SearchSource
import it.jalvatia.android.ui.search.repository.AutocompleteRetailer
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.model.RetailerUiModel
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.repository.RetailerLogoProvider
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.usecase.GetDefaultRetailersUseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class OnBoardingSearchRetailersScreenViewModel(
    private val getDefaultRetailersUseCase: GetDefaultRetailersUseCase,
    private val addPreferredRetailerUseCase: AddPreferredRetailerUseCase,
    private val removePreferredRetailerUseCase: RemovePreferredRetailerUseCase,
    private val sourceRetailers: SearchSource,
    private val getAllPreferredRetailersUseCase: GetAllPreferredRetailersUseCase,
    private val getLogoForRetailer: RetailerLogoProvider,
    private val dispatcher: CoroutineDispatcher
) : ViewModel() {

    /**
     * Starts blank, so the first combined emission shows the default list with no debounce delay.
     */
    private val queryState = MutableStateFlow("")
    private val mutableState = MutableStateFlow<OnBoardingSearchState>(OnBoardingSearchState.Initial)
    val state = mutableState.asStateFlow()

    /**
     * emitAll suspends for as long as the combined flow keeps emitting, so the launched coroutine
     * collects until viewModelScope is cancelled.
     */
    fun fetchRetailersList() {
        viewModelScope.launch {
            runCatching {
                // combine recomputes whenever either side emits. Adding or removing a preference
                // re-runs the current query and refreshes the preferred flags without new input.
                mutableState.emitAll(
                    getAllPreferredRetailersUseCase.getAll()
                        .combine(queryState.debounce { searchDelayFor(it) }) { savedRetailers, query ->
                            if (query.trim().isEmpty()) {
                                buildSearchState(query, savedRetailers)
                            } else {
                                getStatusViewFromSearch(query, savedRetailers)
                            }
                        }
                        .flowOn(dispatcher)
                )
            }.onFailure { error ->
                Timber.e(error)
                // An exception anywhere upstream, such as from the search or a cast, ends
                // collection. The Error state carries the latest raw query value.
                mutableState.emit(OnBoardingSearchState.Error(queryState.value))
            }
        }
    }

    private fun buildSearchState(
        query: String,
        savedRetailers: List<PreferredRetailer>
    ): OnBoardingSearchState {
        // Only the saved list's ids are used here; the query only reaches the Results state.
        val retailers = markPreferred(savedRetailers)
        return when {
            // Empty depends only on the default list being empty, not on whether anything is
            // saved.
            retailers.isEmpty() -> OnBoardingSearchState.Empty(
                buildEmptyState(
                    titleRes = INIT_TITLE_RES,
                    messageRes = INIT_MESSAGE_RES
                )
            )

            else -> OnBoardingSearchState.Results(
                label = RECOMMENDED_LABEL_RES,
                query = query,
                retailers = retailers
            )
        }
    }

    // A blank query is applied at once, typed text is debounced
    private fun searchDelayFor(query: String): Long = if (query.trim().isEmpty()) 0L else 450L

    /**
     * For each default retailer whose id appears in the saved list, a copy with isPreferred set is
     * returned; others pass through unchanged. Example: defaults with ids 1, 2, 3 and saved id 2
     * give only retailer 2 flagged.
     */
    private fun markPreferred(savedRetailers: List<PreferredRetailer>): List<RetailerUiModel> {
        val defaults = getDefaultRetailersUseCase.execute(0)
        return defaults.map { retailer ->
            retailer.takeIf { savedRetailers.any { it.retailer.id == retailer.id } }
                ?.copy(isPreferred = true)
                ?: retailer
        }
    }

    private suspend fun getStatusViewFromSearch(
        query: String,
        savedRetailers: List<PreferredRetailer>
    ): OnBoardingSearchState {
        // Results keep the order returned by the search source.
        val retailers = searchRetailersFromQuery(savedRetailers, query)

        return when {
            retailers.isEmpty() -> OnBoardingSearchState.Empty(
                buildEmptyState(
                    titleRes = NO_RESULTS_TITLE_RES,
                    messageRes = NO_RESULTS_MESSAGE_RES
                )
            )

            else -> OnBoardingSearchState.Results(
                label = PREFERRED_HEADER_RES,
                query = query,
                retailers = retailers
            )
        }
    }

    /**
     * Runs on the injected dispatcher. The async is awaited at once, so the search runs as a
     * single sequential call.
     */
    private suspend fun searchRetailersFromQuery(
        savedRetailers: List<PreferredRetailer>,
        query: String
    ): List<RetailerUiModel> = withContext(dispatcher) {
        val retailersDeferred = async { sourceRetailers.search(query) }
        val results = retailersDeferred.await()
        // Every result must be an AutocompleteRetailer; any other type throws here, and
        // fetchRetailersList turns that into the Error state.
        val retailers = results.map { it as AutocompleteRetailer }

        // Each item gets its logo from the provider by slug. It is flagged preferred by the same
        // id match that markPreferred uses.
        retailers.map { autocomplete ->
            buildRetailerItem(autocomplete.retailer, savedRetailers)
        }
    }

    /**
     * MutableStateFlow drops a value equal to the current one, so sending the same query twice
     * does not trigger a new search.
     */
    fun onSearchUpdate(query: String) {
        viewModelScope.launch {
            queryState.emit(query)
        }
    }

    /**
     * Both empty cases share the search artwork and keep the button hidden; only the title and
     * message differ.
     */
    private fun buildEmptyState(
        titleRes: Int,
        messageRes: Int
    ) = EmptyState(
        iconRes = R.drawable.artwork_emptystate_search,
        titleRes = titleRes,
        messageRes = messageRes,
        buttonRes = R.string.empty_state_button,
        showButton = false
    )

    /**
     * Toggles according to the isPreferred flag on the model the caller passed in. The resulting
     * list update comes back through the preferred-retailers stream. A failure is caught by
     * runCatching and emits no state.
     */
    fun onRetailerTap(retailer: RetailerUiModel) {
        viewModelScope.launch {
            runCatching {
                withContext(dispatcher) {
                    if (retailer.isPreferred) {
                        removePreferredRetailerUseCase.remove(retailer.id)
                    } else {
                        addPreferredRetailerUseCase.add(retailer.id, retailer.logo)
                    }
                }
            }
        }
    }

    private fun buildRetailerItem(
        retailer: Retailer,
        savedRetailers: List<PreferredRetailer>
    ) = RetailerUiModel(
        id = retailer.id,
        name = retailer.name,
        slug = retailer.slug,
        logo = getLogoForRetailer.getLogo(retailer.slug),
        isPreferred = savedRetailers.any { it.retailer.id == retailer.id }
    )

    /**
     * INIT strings serve an empty default list and NO_RESULTS strings an empty search. RECOMMENDED
     * labels the default list and PREFERRED_HEADER labels search results.
     */
    companion object {
        private val INIT_TITLE_RES = R.string.search_retailers_empty_state_init_title
        private val INIT_MESSAGE_RES = R.string.search_retailers_empty_state_init_message
        private val NO_RESULTS_TITLE_RES = R.string.search_retailers_empty_state_no_results_title
        private val NO_RESULTS_MESSAGE_RES = R.string.search_retailers_empty_state_no_results_message
        private val RECOMMENDED_LABEL_RES = R.string.search_label_recommended_retailer
        private val PREFERRED_HEADER_RES = R.string.search_preferred_retailers_results_header
    }
}
