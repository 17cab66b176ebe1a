/*
 * Function objects that turn a ResponseReader positioned on a brochure action into that query's
 * BrochureAction model.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

internal object BrochureActionReader : Function1<ResponseReader, GetRecommendedBrochuresQuery.BrochureAction> {
  override fun invoke(reader: ResponseReader): GetRecommendedBrochuresQuery.BrochureAction {
    return GetRecommendedBrochuresQuery.BrochureAction.invoke(reader)
  }
}

/**
 * Does the same for GetStoresQuery by calling GetStoresQuery.BrochureAction with the reader, and
 * it is public, unlike the object above.
 */
object StoresBrochureActionReader : Function1<ResponseReader, GetStoresQuery.BrochureAction> {
  override fun invoke(reader: ResponseReader): GetStoresQuery.BrochureAction = GetStoresQuery.BrochureAction(reader)
}
