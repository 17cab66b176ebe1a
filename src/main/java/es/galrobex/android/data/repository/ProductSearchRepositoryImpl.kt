/*
 * Runs product searches against configured endpoints. Both public calls build URLs with
 * UrlBuilder, adding the query plus location and distance parameters, and fetch JSON through
 * WebHelper. search reads rows from the "products" array. The brochure search prefers the V2 list
 * endpoint, returns the raw JSON and, for a non-empty query, first fires a tracking request whose
 * failures are only printed.
 */
package es.galrobex.android.data.repository

import android.content.Context
import es.galrobex.android.data.helper.WebHelper
import es.galrobex.android.domain.entities.SearchResultEntity
import es.galrobex.android.domain.exceptions.HttpException
import es.galrobex.android.domain.repository.ProductSearchRepository
import es.galrobex.android.presentation.utils.BasicConfig
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.UrlBuilder
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

class ProductSearchRepositoryImpl(private val context: Context) : ProductSearchRepository {

    companion object {
        private const val TAG = "ProductSearchRepository"
    }

    /**
     * Throws if the response is null or lacks the sectorName array; these errors reach callers of
     * search as they are, not wrapped in HttpException.
     */
    private fun getSuggestionArray(searchText: String, sectorName: String, urlKey: String): JSONArray {

        val  urlBuilder = UrlBuilder(context, urlKey)
                .query(searchText)
                .location()
                .distance()

        val url = urlBuilder.buildUrl()
        val json = WebHelper.getHttpJson(url)!!
        return json.getJSONArray(sectorName)
    }

    /**
     * Any exception is printed and dropped, so a failed tracking call does not fail the search.
     */
    private fun sendTrackingRequest(url: String) {
        try {
            WebHelper.sendRequest(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun search(query: String): List<SearchResultEntity> =
        getSuggestionArray(query, "products", "productSearchSuggestV2").let {
            val length = it.length()
            val result = ArrayList<SearchResultEntity>()

            for (i in 0 until length) {

                // Each row is itself an array of two strings and an int, so ["milk", "123", 5]
                // becomes SearchResultEntity("milk", "123", 5); a shorter row throws a
                // JSONException.
                it.getJSONArray(i).apply {
                    result.add(
                        SearchResultEntity(
                            getString(0),
                            getString(1),
                            getInt(2)
                        )
                    )
                }
            }

            result
        }

    override fun searchAvailableBrochureByQuery(query: String, limit: Int): JSONObject {

        var searchListUrlBuilder = UrlBuilder(context, "productSearchList")

        // Switch to the V2 endpoint only when its URL can be resolved
        try {
            val basicConfig = BasicConfig.getInstance(context)!!
            // The resolved URL is discarded. Only whether this lookup or the !! above throws
            // decides the endpoint, and a throw keeps productSearchList.
            basicConfig.getRealUrlForKey("productSearchListV2")
            searchListUrlBuilder = UrlBuilder(context, "productSearchListV2")
        } catch (e: Exception) { }

        // The chained results are not kept, so these parameters reach the URL only through changes
        // made to the builder itself.
        searchListUrlBuilder
            .query(query)
            .limit(limit)
            .location()
            .distance()

        try {
            val url = searchListUrlBuilder.buildUrl()
            val searchJson = WebHelper.getHttpJson(url)
            if (query.isNotEmpty()) {
                // Encoded before being handed to the builder, so "café con leche" is passed as
                // caf%C3%A9+con+leche.
                val querySearch = URLEncoder.encode(query, "utf-8")
                val trackUrl = UrlBuilder(context, "trackSearch")
                    .param("query", querySearch)
                    .param("userIdent", ConfigurationUtil.getUdid(context))
                    .buildUrl()
                sendTrackingRequest(trackUrl)

            }
            // A null response throws here and is rethrown wrapped in HttpException, after tracking
            // has already been attempted.
            return searchJson!!

        } catch (e: Exception) {
            throw HttpException(e)
        }
    }

}
