package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

/**
 * Singleton Function1 form of the BrochureAction parser, for APIs that take a reader function.
 */
internal object BrochureActionReader : Function1<ResponseReader, GetRecommendedBrochuresQuery.BrochureAction> {
  override fun invoke(reader: ResponseReader): GetRecommendedBrochuresQuery.BrochureAction {
    return GetRecommendedBrochuresQuery.BrochureAction.invoke(reader)
  }
}
