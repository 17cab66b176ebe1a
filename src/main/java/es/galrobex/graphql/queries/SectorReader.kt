/*
 * Singleton function that reads one Sector from a ResponseReader by delegating to Sector.invoke.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

internal object SectorReader : Function1<ResponseReader, GetRecommendedBrochuresQuery.Sector> {
  override fun invoke(reader: ResponseReader): GetRecommendedBrochuresQuery.Sector {
    return GetRecommendedBrochuresQuery.Sector.invoke(reader)
  }
}
