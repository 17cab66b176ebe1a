/*
 * Exposes Images.invoke through Apollo's ResponseFieldMapper interface, mapping a response reader
 * to one GetRecommendedBrochuresQuery.Images object.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ImagesFieldMapper : ResponseFieldMapper<GetRecommendedBrochuresQuery.Images> {
    override fun map(responseReader: ResponseReader): GetRecommendedBrochuresQuery.Images {
        return GetRecommendedBrochuresQuery.Images.invoke(responseReader)
    }
}
