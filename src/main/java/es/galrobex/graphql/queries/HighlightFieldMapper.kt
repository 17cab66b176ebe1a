/*
 * Wraps Highlight.invoke as an Apollo ResponseFieldMapper, so any caller that expects a field
 * mapper can turn a reader into one Highlight.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class HighlightFieldMapper : ResponseFieldMapper<GetRecommendedBrochuresQuery.Highlight> {
    override fun map(responseReader: ResponseReader): GetRecommendedBrochuresQuery.Highlight {
        return GetRecommendedBrochuresQuery.Highlight.invoke(responseReader)
    }
}
