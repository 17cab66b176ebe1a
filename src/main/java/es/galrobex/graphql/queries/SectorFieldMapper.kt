/*
 * Exposes Sector.invoke through the ResponseFieldMapper interface; map forwards the reader
 * unchanged and returns whatever Sector.invoke builds.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

object SectorFieldMapper : ResponseFieldMapper<GetRecommendedBrochuresQuery.Sector> {
  override fun map(responseReader: ResponseReader): GetRecommendedBrochuresQuery.Sector =
      GetRecommendedBrochuresQuery.Sector.invoke(responseReader)
}
