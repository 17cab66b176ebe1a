/*
 * Maps an Apollo response reader to a GetStoresQuery.Stores by passing the reader to its
 * constructor.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class StoresMapper : ResponseFieldMapper<GetStoresQuery.Stores> {
  override fun map(responseReader: ResponseReader): GetStoresQuery.Stores = GetStoresQuery.Stores(responseReader)
}
