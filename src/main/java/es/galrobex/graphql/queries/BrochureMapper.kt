/*
 * Maps an Apollo response reader to a GetStoresQuery.Brochure by passing the reader to its
 * constructor.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class BrochureMapper : ResponseFieldMapper<GetStoresQuery.Brochure> {
  override fun map(responseReader: ResponseReader): GetStoresQuery.Brochure = GetStoresQuery.Brochure(responseReader)
}
