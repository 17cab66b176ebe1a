/*
 * Serves store and mall data to the domain layer from two backends. Mall lists and search
 * suggestions come from REST endpoints whose URLs ApiUrlUtil builds from the held Context, while
 * store listings come from a GraphQL query whose results StoresResponseMapper turns into
 * StoreEntityResponse objects. The methods suspend and keep no state beyond the Context.
 */
package es.galrobex.android.data.repository

import android.content.Context
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.await
import com.google.android.gms.maps.model.LatLng
import es.galrobex.android.data.api.ApiClient
import es.galrobex.android.data.api.GraphQLClient
import es.galrobex.android.data.entities.StoreEntityResponse
import es.galrobex.android.data.entities.mappers.StoresResponseMapper
import es.galrobex.android.data.jsonmodel.Mall
import es.galrobex.android.data.jsonmodel.SuggestedStore
import es.galrobex.android.domain.entities.params.GetStoresParams
import es.galrobex.android.domain.repository.StoresRepository
import es.galrobex.android.presentation.utils.ApiUrlUtil
import es.galrobex.graphql.queries.GetStoresQuery

class StoresRepositoryImpl(private val context: Context) : StoresRepository {

    override suspend fun getMalls(center: LatLng): List<Mall> {
        // The center point is turned into the request URL, and the list inside the response
        // wrapper is returned as is.
        val mallsUrl = ApiUrlUtil.getMallsUrl(context, center)
        return ApiClient.api.getMallsAsync(mallsUrl).list
    }

    override suspend fun getStores(params: GetStoresParams): List<StoreEntityResponse> {
        val result = mutableListOf<StoreEntityResponse>()
        // GetStoresQuery takes its inputs by position, so this order must match the generated
        // constructor; Input.optional(null) sends an explicit null, while Input.absent() leaves
        // that variable out of the request.
        val response = GraphQLClient.graphQLClient.query(
            GetStoresQuery(
                Input.optional(params.distanceField),
                Input.optional(null),
                Input.optional(null),
                Input.optional(params.from),
                Input.absent(),
                Input.optional(params.latitude),
                Input.optional(params.longitude),
                Input.optional(params.maxDistance),
                Input.optional(params.normalizedName),
                Input.optional(params.productIds),
                Input.optional(params.retailerId),
                Input.optional(params.retailerIds),
                Input.optional(params.sectorIds),
                Input.optional(params.size),
                Input.absent(),
                Input.optional(params.bottomRight),
                Input.optional(params.topLeft)
            )
        ).await()
        val data = response.data
        // A missing data block, stores field or result list yields an empty list rather than an
        // error, and null entries inside the list are skipped.
        val stores = data?.stores?.result
        stores?.forEach { store ->
            store?.let { result.add(StoresResponseMapper.mapToStoreEntityResponse(it)) }
        }
        return result
    }

    override suspend fun getSuggestedStores(query: String): List<SuggestedStore> {
        val suggestedStoresUrl = ApiUrlUtil.getSuggestedStoresUrl(context, query)
        return ApiClient.api.getSuggestedStoresAsync(suggestedStoresUrl).suggestedStores
    }
}
