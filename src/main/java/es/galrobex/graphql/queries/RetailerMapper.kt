/*
 * Maps an Apollo response reader to a GetStoresQuery.Retailer by passing the reader to its
 * constructor.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class RetailerMapper : ResponseFieldMapper<GetStoresQuery.Retailer> {
  override fun map(responseReader: ResponseReader): GetStoresQuery.Retailer = GetStoresQuery.Retailer(responseReader)
}
