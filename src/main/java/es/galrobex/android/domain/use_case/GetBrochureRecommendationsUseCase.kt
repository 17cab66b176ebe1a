/*
 * Fetches brochure recommendations from the brochures repository and returns data-layer response
 * entities without mapping them.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.GetBrochureRecommendationsParams
import es.galrobex.android.domain.repository.BrochuresRepository
import es.galrobex.android.data.entities.BrochureEntityResponse

class GetBrochureRecommendationsUseCase(
    private val brochuresRepository: BrochuresRepository
) : BaseUseCase<List<BrochureEntityResponse>?, GetBrochureRecommendationsParams>() {

    /**
     * Latitude, longitude and user id are passed in that order, and the nullable list type means
     * callers must handle a null result.
     */
    override suspend fun buildRepoCall(params: GetBrochureRecommendationsParams) =
        brochuresRepository.getBrochureRecommendations(params.latitude,
            params.longitude,
            params.userId)

}
