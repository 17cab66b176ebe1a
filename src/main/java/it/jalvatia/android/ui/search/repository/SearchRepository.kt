/*
 * Calls the server's search endpoints through ApiClient and turns their Gson JSON into the app's
 * models. It also keeps the user's recent searches as a JSON string in app preferences.
 * autocomplete, products and filters each build a query string, make one request and map the
 * response field by field, so a missing required field throws. Recent searches are parsed again on
 * each read and rewritten whole on each add, newest first and capped at MAX_RECENT.
 */
package it.jalvatia.android.ui.search.repository

import android.net.Uri
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import it.jalvatia.android.data.local.preference.appPreferences
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.retailer.contract.model.Retailer
import it.jalvatia.android.ui.search.activity.filters.models.ActiveFilters
import it.jalvatia.android.ui.search.fragments.productsresults.ProductResultSource
import it.jalvatia.android.viewer.contract.model.flyergib.FlyerGib
import it.jalvatia.dataaccess.entity.recentsearch.RecentSearchType

/** A product of the results: on a flyer of a retailer, at a price. */
data class ProductResult(val gib: FlyerGib, val price: String?, val retailer: Retailer)

/** What the server holds for a search's filters: its retailers (with their product counts), brands and prices. */
data class SearchFiltersData(
    val retailers: List<Pair<Retailer, Int>>,
    val brands: List<SharedBrand>,
    val priceMin: Double?,
    val priceMax: Double?
)

/** Search on the server (/search/...) and the user's recent searches, kept on the device. */
object SearchRepository {

    /** Suggestions for a typed text: retailers, categories, brands and product names (as virtual categories). */
    fun autocomplete(query: String): List<AutocompleteItem> {
        // The typed text is percent-encoded so spaces and symbols cannot break the query string.
        val o = ApiClient.get("search/autocomplete?q=${Uri.encode(query)}").asJsonObject
        // The groups are concatenated in this order: retailers, categories, brands, products. Each
        // product name becomes a SharedCategory with id -1 and the name repeated as its search
        // text.
        return o["retailers"].asJsonArray.map { AutocompleteRetailer(Retailer.from(it.asJsonObject)) } +
            o["categories"].asJsonArray.map { c -> c.asJsonObject.let { SharedCategorySuggestion(SharedCategory(it["id"].asInt, it["name"].asString)) } } +
            o["brands"].asJsonArray.map { b -> b.asJsonObject.let { SharedBrandSuggestion(SharedBrand(it["id"].asInt, it["name"].asString)) } } +
            o["products"].asJsonArray.map { SharedCategorySearch(SharedCategory(-1, it.asString, it.asString)) }
    }

    /**
     * The source's parameter comes first, then the active filters' parameters after &, appended
     * exactly as toQuery returns them.
     */
    fun products(source: ProductResultSource, filters: ActiveFilters): List<ProductResult> =
        ApiClient.get("search/products?${query(source)}&${filters.toSharedCategoryFilters().toQuery()}").asJsonArray.map {
            val o = it.asJsonObject
            ProductResult(
                FlyerGib(o["id"].asLong, o["name"].asString, o["flyerId"].asInt, o["page"].asInt),
                o["price"]?.takeUnless { p -> p.isJsonNull }?.asString,
                Retailer.from(o["retailer"].asJsonObject)
            )
        }

    /**
     * Each retailer object also carries its product count. priceMin and priceMax are null when
     * absent or JSON null, and SearchFiltersViewModel then leaves out the price section.
     */
    fun filters(source: ProductResultSource): SearchFiltersData {
        val o = ApiClient.get("search/filters?${query(source)}").asJsonObject
        return SearchFiltersData(
            o["retailers"].asJsonArray.map { r -> Retailer.from(r.asJsonObject) to r.asJsonObject["count"].asInt },
            o["brands"].asJsonArray.map { b -> b.asJsonObject.let { SharedBrand(it["id"].asInt, it["name"].asString) } },
            o["priceMin"]?.takeUnless { p -> p.isJsonNull }?.asDouble,
            o["priceMax"]?.takeUnless { p -> p.isJsonNull }?.asDouble
        )
    }

    /** A searched text, a category (its retailers' products) or a brand. */
    private fun query(source: ProductResultSource): String = when (source) {
        is ProductResultSource.FromSharedCategoryVirtual -> "q=${Uri.encode(source.search)}"
        is ProductResultSource.FromSharedCategory -> "categoryId=${source.id}"
        is ProductResultSource.FromSharedBrand -> "brandId=${source.id}"
    }

    /** The latest searches first, at most MAX_RECENT. */
    fun recentSearches(): List<RecentSearch> =
        JsonParser.parseString(appPreferences().getString(RECENT_KEY, "[]")).asJsonArray.map {
            // A missing preference reads as an empty array. name, search and retailer may be
            // absent, but id and type are required, and type must name a RecentSearchType
            // constant.
            val o = it.asJsonObject
            RecentSearch(
                o["id"].asInt,
                o["name"]?.takeUnless { n -> n.isJsonNull }?.asString,
                o["search"]?.takeUnless { n -> n.isJsonNull }?.asString,
                RecentSearchType.valueOf(o["type"].asString),
                o["retailer"]?.takeUnless { r -> r.isJsonNull }?.let { r -> Retailer.from(r.asJsonObject) }
            )
        }

    /**
     * Concurrent adds run one after another, so neither read-modify-write loses the other's entry.
     */
    @Synchronized
    fun addRecentSearch(search: RecentSearch) {
        // The new search goes first, and any older entry with the same type, id and name is
        // dropped. Picking it again moves it to the top instead of duplicating it: [A, B, C] plus
        // B gives [B, A, C].
        val list = listOf(search) + recentSearches().filterNot { it.type == search.type && it.id == search.id && it.name == search.name }
        val array = JsonArray()
        // Only the first MAX_RECENT entries are written, so the sixth-newest drops off.
        list.take(MAX_RECENT).forEach { r ->
            array.add(JsonObject().apply {
                addProperty("id", r.id)
                addProperty("name", r.name)
                addProperty("search", r.search)
                addProperty("type", r.type.name)
                // Only the retailer's id, name, slug and logoUrl are stored, and recentSearches
                // rebuilds the retailer from these with Retailer.from.
                r.retailer?.let { add("retailer", JsonObject().apply {
                    addProperty("id", it.id)
                    addProperty("name", it.name)
                    addProperty("slug", it.slug)
                    addProperty("logoUrl", it.logoUrl)
                }) }
            })
        }
        // apply() writes to disk in the background, while reads through the same preferences see
        // the new value at once.
        appPreferences().edit().putString(RECENT_KEY, array.toString()).apply()
    }

    private const val RECENT_KEY = "recent_searches"
    private const val MAX_RECENT = 5
}
