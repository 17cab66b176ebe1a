package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

/**
 * Single shared function object that builds a BrochureAction from a response reader.
 */
object BrochureActionReader : Function1<ResponseReader, GetStoresQuery.BrochureAction> {
  override fun invoke(reader: ResponseReader): GetStoresQuery.BrochureAction = GetStoresQuery.BrochureAction(reader)
}
