/*
 * Unpacks brochureId, from, url and xOriginId from its params and passes them to the track-views
 * repository's trackExternalView as positional arguments, so their order must match that method's
 * signature.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.TrackExternalViewParams
import es.galrobex.android.domain.repository.TrackViewsRepository

class TrackExternalViewUseCase(
    private val trackViewsRepository: TrackViewsRepository
) : BaseUseCase<Unit, TrackExternalViewParams>() {

    override suspend fun buildRepoCall(params: TrackExternalViewParams) = trackViewsRepository.trackExternalView(
        params.brochureId,
        params.from,
        params.url,
        params.xOriginId)
}
