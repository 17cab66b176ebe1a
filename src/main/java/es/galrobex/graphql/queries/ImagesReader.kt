/*
 * Function objects that build an images model from a ResponseReader, one for each of the two
 * queries.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

internal object ImagesReader : Function1<ResponseReader, GetRecommendedBrochuresQuery.Images> {
  override fun invoke(reader: ResponseReader): GetRecommendedBrochuresQuery.Images {
    return GetRecommendedBrochuresQuery.Images.invoke(reader)
  }
}

/**
 * The GetStoresQuery counterpart passes the reader to GetStoresQuery.Images and is public.
 */
object StoresImagesReader : Function1<ResponseReader, GetStoresQuery.Images> {
  override fun invoke(reader: ResponseReader): GetStoresQuery.Images = GetStoresQuery.Images(reader)
}
