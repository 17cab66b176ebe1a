/*
 * Exposes Retailer.invoke through the ResponseFieldMapper interface; map only forwards the reader,
 * so all field parsing stays inside Retailer.invoke.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

object RetailerFieldMapper : ResponseFieldMapper<GetRecommendedBrochuresQuery.Retailer> {
  override fun map(responseReader: ResponseReader): GetRecommendedBrochuresQuery.Retailer =
      GetRecommendedBrochuresQuery.Retailer.invoke(responseReader)
}
