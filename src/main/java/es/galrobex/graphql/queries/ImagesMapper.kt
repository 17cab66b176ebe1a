/*
 * Maps an Apollo response reader to a GetStoresQuery.Images by passing the reader to its
 * constructor.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ImagesMapper : ResponseFieldMapper<GetStoresQuery.Images> {
  override fun map(responseReader: ResponseReader): GetStoresQuery.Images = GetStoresQuery.Images(responseReader)
}
