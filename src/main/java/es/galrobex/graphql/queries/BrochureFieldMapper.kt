/*
 * Lets Apollo build a GetRecommendedBrochuresQuery.Brochure through the ResponseFieldMapper
 * interface by passing the reader to Brochure.invoke.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class BrochureFieldMapper : ResponseFieldMapper<GetRecommendedBrochuresQuery.Brochure> {
    override fun map(responseReader: ResponseReader): GetRecommendedBrochuresQuery.Brochure {
        return GetRecommendedBrochuresQuery.Brochure.invoke(responseReader)
    }
}
