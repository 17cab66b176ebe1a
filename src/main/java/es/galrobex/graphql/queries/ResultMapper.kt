/*
 * Maps an Apollo response reader to a GetStoresQuery.Result by passing the reader to its
 * constructor.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class ResultMapper : ResponseFieldMapper<GetStoresQuery.Result> {
  override fun map(responseReader: ResponseReader): GetStoresQuery.Result = GetStoresQuery.Result(responseReader)
}
