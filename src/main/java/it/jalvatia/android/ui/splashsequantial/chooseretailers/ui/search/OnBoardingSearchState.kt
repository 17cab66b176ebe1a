/*
 * Models the on-boarding retailer search screen as one of these states: nothing searched yet, a
 * labelled result list for a query, an empty state to show, or a failed query.
 */
package it.jalvatia.android.ui.splashsequantial.chooseretailers.ui.search

import it.jalvatia.android.ui.common.customviews.emptystate.EmptyState
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.model.RetailerUiModel

sealed class OnBoardingSearchState {
    object Initial : OnBoardingSearchState()
    data class Results(val label: Int, val query: String, val retailers: List<RetailerUiModel>) : OnBoardingSearchState()
    data class Empty(val emptyState: EmptyState) : OnBoardingSearchState()
    data class Error(val query: String) : OnBoardingSearchState()
}
