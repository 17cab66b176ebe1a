package it.jalvatia.android.ui.search.repository

import it.jalvatia.android.retailer.contract.model.Retailer

/** An entry of the search suggestions. */
interface AutocompleteItem

data class AutocompleteRetailer(val retailer: Retailer) : AutocompleteItem, SearchEvent
