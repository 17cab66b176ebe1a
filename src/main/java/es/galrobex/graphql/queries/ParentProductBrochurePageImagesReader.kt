package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseReader

/**
 * Reads the brochure page images of a parent product from the response.
 */
object ParentProductBrochurePageImagesReader : Function1<ResponseReader, GetRecommendedBrochuresQuery.BrochurePageImages> {
  /**
   * Delegates to BrochurePageImages.invoke, so this object can be passed as a plain reader
   * function.
   */
  override fun invoke(reader: ResponseReader): GetRecommendedBrochuresQuery.BrochurePageImages {
    return GetRecommendedBrochuresQuery.BrochurePageImages.invoke(reader)
  }
}
