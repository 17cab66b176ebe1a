/*
 * Maps an Apollo response reader to a GetStoresQuery.Municipality by passing the reader straight
 * to its constructor.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class MunicipalityMapper : ResponseFieldMapper<GetStoresQuery.Municipality> {
  override fun map(responseReader: ResponseReader): GetStoresQuery.Municipality = GetStoresQuery.Municipality(responseReader)
}
