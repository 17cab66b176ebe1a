/*
 * Forwards tracking requests for a brochure to two use cases. Each request is wrapped in its
 * params object and run through executeAsync. The callback passed does nothing, so no result or
 * state ever reaches the caller.
 */
package es.galrobex.android.presentation.ui.externalView

import androidx.lifecycle.ViewModel
import es.galrobex.android.domain.entities.params.ExternalTrackParams
import es.galrobex.android.domain.entities.params.TrackExternalViewParams
import es.galrobex.android.domain.use_case.ExternalTrackUseCase
import es.galrobex.android.domain.use_case.TrackExternalViewUseCase

class ExternalViewViewModel(
    private val trackExternalViewUseCase: TrackExternalViewUseCase,
    private val externalTrackUseCase: ExternalTrackUseCase,
) : ViewModel() {
    fun doExternalTracking(brochureId: String) {
        // The brochure id is the only input; the use case's result is discarded by the empty
        // callback.
        externalTrackUseCase.executeAsync(
            ExternalTrackParams(brochureId = brochureId),
            {

            })
    }

    fun trackExternalView(
        brochureId: String,
        source: String,
        url: String,
        originId: String? = null
    ) {
        // The params are positional, so the order must stay brochureId, source, url, originId.
        // originId defaults to null when the caller omits it.
        trackExternalViewUseCase.executeAsync(
            TrackExternalViewParams(
                brochureId,
                source,
                url,
                originId
            ),
            {}
        )
    }
}
