/*
 * Writes each held double, in list order, as one item of a GraphQL input list; an empty list
 * writes none.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.InputFieldWriter

class DoublesWriter5(
  private val doubles: List<Double>
) : InputFieldWriter.ListWriter {
  override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
    doubles.forEach { it ->
      listItemWriter.writeDouble(it)
    }
  }
}
