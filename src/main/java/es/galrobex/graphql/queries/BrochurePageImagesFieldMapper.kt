/*
 * Wraps BrochurePageImages.invoke in Apollo's ResponseFieldMapper interface, so a reader
 * positioned on page images maps to one BrochurePageImages object.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class BrochurePageImagesFieldMapper : ResponseFieldMapper<GetRecommendedBrochuresQuery.BrochurePageImages> {
    override fun map(responseReader: ResponseReader): GetRecommendedBrochuresQuery.BrochurePageImages {
        return GetRecommendedBrochuresQuery.BrochurePageImages.invoke(responseReader)
    }
}
