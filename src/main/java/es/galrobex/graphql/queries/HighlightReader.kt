/*
 * Singleton function that builds one Highlight from a ResponseReader by calling Highlight.invoke.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

internal object HighlightReader : Function1<ResponseReader, GetRecommendedBrochuresQuery.Highlight> {
  override fun invoke(reader: ResponseReader): GetRecommendedBrochuresQuery.Highlight {
    return GetRecommendedBrochuresQuery.Highlight.invoke(reader)
  }
}
