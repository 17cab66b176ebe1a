/*
 * Singleton function that reads one ParentProduct from a ResponseReader by delegating to
 * ParentProduct.invoke.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

internal object ParentProductReader : Function1<ResponseReader, GetRecommendedBrochuresQuery.ParentProduct> {
  override fun invoke(reader: ResponseReader): GetRecommendedBrochuresQuery.ParentProduct {
    return GetRecommendedBrochuresQuery.ParentProduct.invoke(reader)
  }
}
