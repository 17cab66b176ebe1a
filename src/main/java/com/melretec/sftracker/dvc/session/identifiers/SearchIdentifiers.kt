/*
 * ExitMethod objects for search and retailer-page sources; CategoriesListSession.onSearchExit
 * passes SearchIdentifier.
 */
package com.melretec.sftracker.dvc.session.identifiers

import com.melretec.core.sftracker.ExitMethod

object SearchIdentifier : ExitMethod("search")
object SearchAutocompleteProductIdentifier : ExitMethod("search_autocomplete_product")
object SearchOpenViewerIdentifier : ExitMethod("search_open_viewer")
/**
 * There is one object per kind of search result, so a tracked source can tell domination,
 * sponsored and standard results apart.
 */
object SearchResultsDominationIdentifier : ExitMethod("search_results_domination")
object SearchResultsSponsoredIdentifier : ExitMethod("search_results_sponsored")
object SearchResultsStandardIdentifier : ExitMethod("search_results_standard")

/** A retailer's page as the source of what it opens. */
object RetailerDetailSessionIdentifier : ExitMethod("retailer_detail")
