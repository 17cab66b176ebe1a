/*
 * Maps an Apollo response reader to a GetStoresQuery.BrochureAction by passing the reader straight
 * to its constructor.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class BrochureActionMapper : ResponseFieldMapper<GetStoresQuery.BrochureAction> {
  override fun map(responseReader: ResponseReader): GetStoresQuery.BrochureAction = GetStoresQuery.BrochureAction(responseReader)
}
