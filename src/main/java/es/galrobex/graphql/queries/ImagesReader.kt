package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

/**
 * Singleton Function1 wrapper around the Images companion parser.
 */
internal object ImagesReader : Function1<ResponseReader, GetRecommendedBrochuresQuery.Images> {
  override fun invoke(reader: ResponseReader): GetRecommendedBrochuresQuery.Images {
    return GetRecommendedBrochuresQuery.Images.invoke(reader)
  }
}
