/*
 * Writes a nullable list of Highlight items into an Apollo list writer, one object per element,
 * using each item's own marshaller.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseWriter

internal object BrochureHighlightsWriter : Function2<List<GetRecommendedBrochuresQuery.Highlight?>?, ResponseWriter.ListItemWriter, Unit> {
  override fun invoke(highlights: List<GetRecommendedBrochuresQuery.Highlight?>?, listItemWriter: ResponseWriter.ListItemWriter) {
    highlights?.forEach { it.also {
      // A null item passes null to writeObject instead of being skipped, so item order is
      // preserved.
      listItemWriter.writeObject(it?.marshaller())
    } }
  }
}
