/*
 * Singleton function that builds one recommendation Result from a ResponseReader through
 * Result.invoke.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

internal object ResultReader : Function1<ResponseReader, GetRecommendedBrochuresQuery.Result> {
  override fun invoke(reader: ResponseReader): GetRecommendedBrochuresQuery.Result {
    return GetRecommendedBrochuresQuery.Result.invoke(reader)
  }
}
