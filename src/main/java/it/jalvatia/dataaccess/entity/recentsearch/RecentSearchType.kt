/*
 * Lists the four kinds a recent search can be.
 */
package it.jalvatia.dataaccess.entity.recentsearch

enum class RecentSearchType { RETAILER, SHARED_CATEGORY, BRAND, PRODUCT_VIRTUAL }
