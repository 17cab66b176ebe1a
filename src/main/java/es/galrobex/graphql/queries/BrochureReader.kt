/*
 * Function object that turns a response reader into a GetStoresQuery.Brochure through its
 * constructor.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

object BrochureReader : Function1<ResponseReader, GetStoresQuery.Brochure> {
  override fun invoke(reader: ResponseReader): GetStoresQuery.Brochure = GetStoresQuery.Brochure(reader)
}
