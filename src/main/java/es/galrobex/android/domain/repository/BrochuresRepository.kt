/*
 * Suspending contract for brochure lists, per-user recommendations by coordinates and single-page
 * details, where each call may return null instead of data.
 */
package es.galrobex.android.domain.repository

import es.galrobex.android.data.entities.BrochureEntityResponse
import es.galrobex.android.data.entities.PageDetailsResponse
import es.galrobex.android.domain.entities.Brochure

interface BrochuresRepository {
    /**
     * Returns domain Brochure objects, whereas the other two methods hand back data-layer response
     * types directly.
     */
    suspend fun getBrochures(
        offset: Int,
        limit: Int,
        filterOption: String,
        brochureOption: Int,
        brochuresKey: String
    ): List<Brochure>?

    suspend fun getBrochureRecommendations(
        latitude: Double,
        longitude: Double,
        userId: String
    ): List<BrochureEntityResponse>?

    suspend fun getPageDetails(brochureId: String, page: Int): PageDetailsResponse?
}
