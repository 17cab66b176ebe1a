/*
 * Reads one brochure list element: the item reader opens it as an object and ResultBrochureReader
 * builds the Brochure.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

object ResultBrochuresItemReader : Function1<ResponseReader.ListItemReader, GetRecommendedBrochuresQuery.Brochure> {
  override fun invoke(reader: ResponseReader.ListItemReader): GetRecommendedBrochuresQuery.Brochure =
      reader.readObject(ResultBrochureReader)
}
