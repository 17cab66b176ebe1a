/*
 * Sends an external tracking event for a brochure through the use case, asynchronously, with an
 * empty callback so the result is ignored.
 */
package es.galrobex.android.presentation.ui.viewer

import androidx.lifecycle.ViewModel
import es.galrobex.android.domain.entities.params.ExternalTrackParams
import es.galrobex.android.domain.use_case.ExternalTrackUseCase

class ViewerViewModel(
    private val externalTrackUseCase: ExternalTrackUseCase
) : ViewModel() {

    fun externalTrack(brochureId: String) {
        externalTrackUseCase.executeAsync(ExternalTrackParams(brochureId), {})
    }
}
