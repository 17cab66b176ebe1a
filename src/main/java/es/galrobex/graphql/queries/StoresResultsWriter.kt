/*
 * Writes a nullable list of GetStoresQuery.Result items into a response list, each through its own
 * marshaller.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseWriter

object StoresResultsWriter : Function2<List<GetStoresQuery.Result?>?, ResponseWriter.ListItemWriter, Unit> {
  override fun invoke(list: List<GetStoresQuery.Result?>?, listItemWriter: ResponseWriter.ListItemWriter) {
    // A null list writes no items at all.
    list?.forEach {
      // A null element passes null to writeObject instead of being skipped.
      listItemWriter.writeObject(it?.marshaller())
    }
  }
}
