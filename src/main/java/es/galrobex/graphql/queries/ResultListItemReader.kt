/*
 * List-element readers for recommendation results: each opens the element as a nested object and
 * hands it to an object reader.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

internal object ResultListItemReader : Function1<ResponseReader.ListItemReader, GetRecommendedBrochuresQuery.Result> {
  override fun invoke(reader: ResponseReader.ListItemReader): GetRecommendedBrochuresQuery.Result {
    return reader.readObject(ResultReader)
  }
}

/**
 * For GetStoresQuery the element goes to ResultObjectReader rather than ResultReader, and this
 * object is public.
 */
object StoresResultListItemReader : Function1<ResponseReader.ListItemReader, GetStoresQuery.Result> {
  override fun invoke(reader: ResponseReader.ListItemReader): GetStoresQuery.Result = reader.readObject(ResultObjectReader)
}
