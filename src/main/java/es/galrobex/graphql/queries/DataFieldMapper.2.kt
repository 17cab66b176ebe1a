package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

/**
 * Adapts Data.invoke, the query's root result, to the ResponseFieldMapper interface.
 */
object DataFieldMapper : ResponseFieldMapper<GetRecommendedBrochuresQuery.Data> {
  override fun map(responseReader: ResponseReader): GetRecommendedBrochuresQuery.Data =
      GetRecommendedBrochuresQuery.Data.invoke(responseReader)
}
