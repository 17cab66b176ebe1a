package it.jalvatia.android.utils.search

import it.jalvatia.android.retailer.contract.model.Retailer
import it.jalvatia.android.ui.search.repository.RecentSearch
import it.jalvatia.dataaccess.entity.recentsearch.RecentSearchType

fun RecentSearch.isRetailerSearch(): Boolean = type == RecentSearchType.RETAILER

fun RecentSearch.extractRetailer(): Retailer? = retailer

/** The typed text as it is searched: trimmed, inner runs of spaces made one. */
fun String.normalizeQuery(): String = trim().replace(Regex("\\s+"), " ")
