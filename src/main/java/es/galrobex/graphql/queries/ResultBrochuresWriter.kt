package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseWriter

/**
 * Counterpart of ResultBrochuresItemReader: each Brochure is written through its own marshaller.
 */
object ResultBrochuresWriter : Function2<List<GetRecommendedBrochuresQuery.Brochure?>?, ResponseWriter.ListItemWriter, Unit> {
  override fun invoke(list: List<GetRecommendedBrochuresQuery.Brochure?>?, listItemWriter: ResponseWriter.ListItemWriter) {
          // A missing list writes nothing; missing items are written as null
          list?.forEach { listItem ->
          listItemWriter.writeObject(listItem?.marshaller())
          }
        }
}
