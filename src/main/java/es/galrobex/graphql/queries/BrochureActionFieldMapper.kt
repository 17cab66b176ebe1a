/*
 * Adapts Apollo's ResponseFieldMapper interface to GetRecommendedBrochuresQuery.BrochureAction, so
 * a single map call turns the current response reader into one BrochureAction by delegating to its
 * invoke.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseReader

class BrochureActionFieldMapper : ResponseFieldMapper<GetRecommendedBrochuresQuery.BrochureAction> {
    override fun map(responseReader: ResponseReader): GetRecommendedBrochuresQuery.BrochureAction {
        return GetRecommendedBrochuresQuery.BrochureAction.invoke(responseReader)
    }
}
