/*
 * Singleton function that reads one BrochureRecommendationByRetailer from a ResponseReader by
 * delegating to that type's invoke on the reader.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

internal object BrochureRecommendationByRetailerReader : Function1<ResponseReader, GetRecommendedBrochuresQuery.BrochureRecommendationByRetailer> {
  override fun invoke(reader: ResponseReader): GetRecommendedBrochuresQuery.BrochureRecommendationByRetailer {
    return GetRecommendedBrochuresQuery.BrochureRecommendationByRetailer.invoke(reader)
  }
}
