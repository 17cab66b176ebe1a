/*
 * Writes a nullable list of recommendation Result items into an Apollo list writer, marshalling
 * each element as an object.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseWriter

internal object BrochureRecommendationByRetailerResultsWriter : Function2<List<GetRecommendedBrochuresQuery.Result?>?, ResponseWriter.ListItemWriter, Unit> {
  override fun invoke(results: List<GetRecommendedBrochuresQuery.Result?>?, listItemWriter: ResponseWriter.ListItemWriter) {
    // A null list writes nothing, while a null element still reaches writeObject as null.
    results?.forEach { it.also {
      listItemWriter.writeObject(it?.marshaller())
    } }
  }
}
