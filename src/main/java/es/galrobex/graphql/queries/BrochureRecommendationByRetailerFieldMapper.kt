/*
 * Exposes BrochureRecommendationByRetailer.invoke through Apollo's ResponseFieldMapper interface,
 * so a response reader can be mapped to one per-retailer recommendation object through a single
 * map call.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class BrochureRecommendationByRetailerFieldMapper : ResponseFieldMapper<GetRecommendedBrochuresQuery.BrochureRecommendationByRetailer> {
    override fun map(responseReader: ResponseReader): GetRecommendedBrochuresQuery.BrochureRecommendationByRetailer {
        return GetRecommendedBrochuresQuery.BrochureRecommendationByRetailer.invoke(responseReader)
    }
}
