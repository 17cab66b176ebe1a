/*
 * Function object that turns a response reader into a GetStoresQuery.Address through its
 * constructor.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

object AddressReader : Function1<ResponseReader, GetStoresQuery.Address> {
  override fun invoke(reader: ResponseReader): GetStoresQuery.Address = GetStoresQuery.Address(reader)
}
