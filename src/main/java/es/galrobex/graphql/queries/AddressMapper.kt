/*
 * Maps an Apollo response reader to a GetStoresQuery.Address by passing the reader to the Address
 * constructor.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class AddressMapper : ResponseFieldMapper<GetStoresQuery.Address> {
  override fun map(responseReader: ResponseReader): GetStoresQuery.Address = GetStoresQuery.Address(responseReader)
}
