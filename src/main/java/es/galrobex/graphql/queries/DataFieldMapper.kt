/*
 * Entry mapper for the GetRecommendedBrochuresQuery response root, turning a ResponseReader into
 * the query's Data object via Data.invoke.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class DataFieldMapper : ResponseFieldMapper<GetRecommendedBrochuresQuery.Data> {
    override fun map(responseReader: ResponseReader): GetRecommendedBrochuresQuery.Data {
        return GetRecommendedBrochuresQuery.Data.invoke(responseReader)
    }
}
