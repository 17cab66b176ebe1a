package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

/**
 * Single shared function object that builds Images from a response reader.
 */
object ImagesReader : Function1<ResponseReader, GetStoresQuery.Images> {
  override fun invoke(reader: ResponseReader): GetStoresQuery.Images = GetStoresQuery.Images(reader)
}
