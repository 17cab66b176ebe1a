/*
 * Maps an Apollo response reader to GetStoresQuery.Data, building it exactly as DataMapper does.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class QueryDataMapper : ResponseFieldMapper<GetStoresQuery.Data> {
  override fun map(responseReader: ResponseReader): GetStoresQuery.Data = GetStoresQuery.Data(responseReader)
}
