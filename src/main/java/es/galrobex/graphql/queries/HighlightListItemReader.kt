/*
 * Reads one Highlight list element by opening it as a nested object and passing it to
 * HighlightReader.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

internal object HighlightListItemReader : Function1<ResponseReader.ListItemReader, GetRecommendedBrochuresQuery.Highlight> {
  override fun invoke(reader: ResponseReader.ListItemReader): GetRecommendedBrochuresQuery.Highlight {
    return reader.readObject(HighlightReader)
  }
}
