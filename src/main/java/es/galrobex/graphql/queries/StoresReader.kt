/*
 * Function object that turns a response reader into GetStoresQuery.Stores through its constructor.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

object StoresReader : Function1<ResponseReader, GetStoresQuery.Stores> {
  override fun invoke(reader: ResponseReader): GetStoresQuery.Stores = GetStoresQuery.Stores(reader)
}
