/*
 * Wraps Brochure.invoke as a plain function of a response reader, so it can be passed wherever a
 * reader callback is expected.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

object ResultBrochureReader : Function1<ResponseReader, GetRecommendedBrochuresQuery.Brochure> {
  override fun invoke(reader: ResponseReader): GetRecommendedBrochuresQuery.Brochure {
    return GetRecommendedBrochuresQuery.Brochure.invoke(reader)
  }
}
