/*
 * Maps an Apollo response reader to the top-level GetStoresQuery.Data through the Data
 * constructor.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class DataMapper : ResponseFieldMapper<GetStoresQuery.Data> {
  override fun map(responseReader: ResponseReader): GetStoresQuery.Data = GetStoresQuery.Data(responseReader)
}
