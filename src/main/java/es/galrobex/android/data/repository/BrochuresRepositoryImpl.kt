/*
 * Fetches brochure data from the backend for the domain layer. Brochure lists come from a REST
 * endpoint chosen by option, with location, paging, sector and optional retailer filters, and each
 * entry of a JSON array is parsed into a Brochure. Page details come from a templated URL read
 * through BasicConfig and are parsed with Gson. Recommendations come from a GraphQL query, and the
 * brochures of all retailers are flattened into one list. Failures are rethrown as HttpException.
 */
package es.galrobex.android.data.repository

import android.content.Context
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.toDeferred
import com.google.gson.Gson
import es.galrobex.android.data.api.GraphQLClient
import es.galrobex.android.data.entities.BrochureEntityResponse
import es.galrobex.android.data.entities.PageDetailsResponse
import es.galrobex.android.data.entities.mappers.BrochureResponseMap
import es.galrobex.android.data.helper.AppLaunchHelper
import es.galrobex.android.data.helper.BrochureHelper
import es.galrobex.android.data.helper.WebHelper
import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.domain.exceptions.HttpException
import es.galrobex.android.domain.repository.BrochuresRepository
import es.galrobex.android.presentation.utils.BasicConfig
import es.galrobex.android.presentation.utils.UrlBuilder
import es.galrobex.graphql.queries.GetRecommendedBrochuresQuery
import org.json.JSONArray
import org.json.JSONException

class BrochuresRepositoryImpl(private val context: Context): BrochuresRepository {


    /**
     * getPageDetailsData already wraps any exception in HttpException, so this catch only handles
     * a JSONException thrown outside that inner try.
     */
    override suspend fun getPageDetails(brochureId: String, page: Int): PageDetailsResponse {
        try {
            return getPageDetailsData(brochureId, page)
        } catch (e: JSONException) {
            throw HttpException(e)
        }
    }

    override suspend fun getBrochures(
        offset: Int,
        limit: Int,
        filterOption: String,
        brochureOption: Int,
        brochuresKey: String
    ): List<Brochure> {
        // OPTION_NEW (0) selects the new list and OPTION_NEAR (1) the near list; any other value,
        // OPTION_POPULAR (2) included, keeps the popular endpoint.
        var url = "brochuresListPopularV2"
        when (brochureOption) {
            OPTION_NEW -> url = "brochuresListNewV2"
            OPTION_NEAR -> url = "brochuresListNearV2"
        }
        val urlBuilder = UrlBuilder(context, url)
        urlBuilder.location().distance().sectorFilter().limit(limit).offset(offset)
        // A non-empty filterOption is passed to sectorFilter; otherwise the no-argument form is
        // used.
        if (filterOption.isNotEmpty()) {
            urlBuilder.sectorFilter(filterOption)
        } else {
            urlBuilder.sectorFilter()
        }
        // Must run before buildUrl so the retailer filter is part of the URL.
        addTourFilter(urlBuilder)
        val urlString = urlBuilder.buildUrl()
        try {
            val json = WebHelper.getHttpJson(urlString)!!
            // The array is read under the caller's key; a missing key throws JSONException, which
            // is reported as a parsing error.
            val array: JSONArray = json.getJSONArray(brochuresKey)
            val size = array.length()
            val brochures = mutableListOf<Brochure>()
            // Brochures keep the array order, one per element.
            for (i in 0 until size) {
                val jsonObject = array.getJSONObject(i)
                val brochure = BrochureHelper.getBrochureFromList(jsonObject)
                brochures.add(brochure)
            }

            return brochures

        } catch (e: JSONException) {
            // Parsing failures are reported with status code 0 because they are not HTTP errors.
            throw HttpException(e, 0, "There was a JSON parsing error")
        }
    }




    override suspend fun getBrochureRecommendations(
        latitude: Double,
        longitude: Double,
        userId: String
    ): List<BrochureEntityResponse> {
        val apolloClient = GraphQLClient.graphQLClient
        val data = apolloClient
            .query(GetRecommendedBrochuresQuery(Input.optional(latitude), Input.optional(longitude), userId))
            .toDeferred()
            .await()
            .data

        // Each retailer's brochure list is flattened into one list before mapping. A null data,
        // result or brochures value fails the !! checks with a NullPointerException, which is not
        // wrapped here.
        return data?.brochureRecommendationByRetailer?.result?.map {
            it?.brochures!!
        }?.flatten()?.map {
            BrochureResponseMap.mapToBrochureEntityResponse(it)
        }!!
    }

    /**
     * The retailer filter is added only when the launch-count check passes and the stored filter
     * is non-empty.
     */
    private fun addTourFilter(urlBuilder: UrlBuilder) {
        if (AppLaunchHelper.isLaunchTimesCorrect(context)) {
            val retailerFilters = AppLaunchHelper.getRetailersFilter(context)
            if (retailerFilters != null && !retailerFilters.isEmpty()) {
                urlBuilder.retailerFilter(retailerFilters)
            }
        }
    }


    @Throws(JSONException::class)
    private fun getPageDetailsData(brochureId: String, page: Int): PageDetailsResponse {
        // Values for the "pageDetails" URL template; the page number is sent as its decimal
        // string.
        val params = HashMap<String, String>()
        params["brochureId"] = "" + brochureId
        params["page"] = "" + page.toString()
        try {
            // Any failure here, including a missing config or template, surfaces as an
            // HttpException.
            val urlString = BasicConfig.getInstance(context)?.getTemplateUrlForKey("pageDetails", params)!!
            val text = WebHelper.getHttp(urlString)
            return Gson().fromJson(text, PageDetailsResponse::class.java)
        } catch (e: Exception) {
            throw HttpException(e)
        }
    }


    companion object {
        private const val OPTION_NEW = 0
        private const val OPTION_NEAR = 1
        private const val OPTION_POPULAR = 2
    }
}
