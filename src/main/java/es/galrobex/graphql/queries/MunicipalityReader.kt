/*
 * Function object that turns a response reader into a GetStoresQuery.Municipality through its
 * constructor.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

object MunicipalityReader : Function1<ResponseReader, GetStoresQuery.Municipality> {
  override fun invoke(reader: ResponseReader): GetStoresQuery.Municipality = GetStoresQuery.Municipality(reader)
}
