/*
 * Function object that turns a response reader into a GetStoresQuery.Result through its
 * constructor.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

object ResultObjectReader : Function1<ResponseReader, GetStoresQuery.Result> {
  override fun invoke(reader: ResponseReader): GetStoresQuery.Result = GetStoresQuery.Result(reader)
}
