/*
 * Reports an external track for a brochure to the views-tracking repository, sending only the
 * brochure id from the params and producing Unit.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.ExternalTrackParams
import es.galrobex.android.domain.repository.TrackViewsRepository

class ExternalTrackUseCase(
    private val trackViewsRepository: TrackViewsRepository
) : BaseUseCase<Unit, ExternalTrackParams>() {

    override suspend fun buildRepoCall(params: ExternalTrackParams) =
        trackViewsRepository.externalTrack(params.brochureId)

}
