/*
 * Lets a ViewModelProvider build SearchFiltersViewModel with its constructor arguments. It ignores
 * modelClass and returns a SearchFiltersViewModel for whatever T was asked for.
 */
package it.jalvatia.android.ui.search.activity.filters.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import it.jalvatia.android.ui.search.activity.filters.models.ActiveFilters
import it.jalvatia.android.ui.search.activity.filters.viewmodel.SearchFiltersViewModel
import it.jalvatia.android.ui.search.fragments.productsresults.ProductResultSource

class SearchFiltersViewModelFactory(
    private val source: ProductResultSource,
    private val currentFilters: ActiveFilters
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SearchFiltersViewModel(source, currentFilters) as T
}
