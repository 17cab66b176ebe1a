package it.jalvatia.android.ui.search.engine.source

import it.jalvatia.android.retailer.RetailersRepository
import it.jalvatia.android.ui.search.repository.AutocompleteItem
import it.jalvatia.android.ui.search.repository.AutocompleteRetailer

/** Where search suggestions come from. */
interface SearchSource {
    suspend fun search(query: String): List<AutocompleteItem>
}

/** Retailers whose name matches, from the server. */
class RetailerSearchSource : SearchSource {
    override suspend fun search(query: String): List<AutocompleteItem> = RetailersRepository.search(query).map { AutocompleteRetailer(it) }
}
