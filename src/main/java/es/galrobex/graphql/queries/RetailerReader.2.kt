package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

/**
 * Single shared function object that builds a Retailer from a response reader.
 */
object RetailerReader : Function1<ResponseReader, GetStoresQuery.Retailer> {
  override fun invoke(reader: ResponseReader): GetStoresQuery.Retailer = GetStoresQuery.Retailer(reader)
}
