/*
 * Function objects that build a retailer model from a ResponseReader.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

internal object RetailerReader : Function1<ResponseReader, GetRecommendedBrochuresQuery.Retailer> {
  override fun invoke(reader: ResponseReader): GetRecommendedBrochuresQuery.Retailer {
    return GetRecommendedBrochuresQuery.Retailer.invoke(reader)
  }
}

/**
 * The GetStoresQuery variant calls GetStoresQuery.Retailer with the reader, is public unlike
 * RetailerReader, and yields the stores query's own Retailer type.
 */
object StoresRetailerReader : Function1<ResponseReader, GetStoresQuery.Retailer> {
  override fun invoke(reader: ResponseReader): GetStoresQuery.Retailer = GetStoresQuery.Retailer(reader)
}
