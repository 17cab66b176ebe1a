/*
 * Adapts ParentProduct.invoke to Apollo's ResponseFieldMapper interface, so a response reader maps
 * to one GetRecommendedBrochuresQuery.ParentProduct.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ParentProductFieldMapper : ResponseFieldMapper<GetRecommendedBrochuresQuery.ParentProduct> {
    override fun map(responseReader: ResponseReader): GetRecommendedBrochuresQuery.ParentProduct {
        return GetRecommendedBrochuresQuery.ParentProduct.invoke(responseReader)
    }
}
