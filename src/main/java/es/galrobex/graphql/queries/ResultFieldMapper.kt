/*
 * Exposes Result.invoke through the ResponseFieldMapper interface, so a Result can be mapped from
 * a response reader without extra logic.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

object ResultFieldMapper : ResponseFieldMapper<GetRecommendedBrochuresQuery.Result> {
  override fun map(responseReader: ResponseReader): GetRecommendedBrochuresQuery.Result =
      GetRecommendedBrochuresQuery.Result.invoke(responseReader)
}
