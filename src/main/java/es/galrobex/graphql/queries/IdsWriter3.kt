/*
 * Writes each held string, in list order, as a GraphQL input list item tagged with the ID custom
 * type; empty lists write nothing.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.InputFieldWriter
import es.galrobex.graphql.type.CustomType

class IdsWriter3(
  private val ids: List<String>
) : InputFieldWriter.ListWriter {
  override fun write(listItemWriter: InputFieldWriter.ListItemWriter) {
    ids.forEach { it ->
      listItemWriter.writeCustom(CustomType.ID, it)
    }
  }
}
