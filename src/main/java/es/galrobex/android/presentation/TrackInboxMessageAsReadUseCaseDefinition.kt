/*
 * Supplies a Koin definition that builds TrackInboxMessageAsReadUseCase, resolving its one
 * constructor argument through get().
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.use_case.TrackInboxMessageAsReadUseCase
import org.koin.core.definition.Definition

val TrackInboxMessageAsReadUseCaseDefinition: Definition<TrackInboxMessageAsReadUseCase> = {
    TrackInboxMessageAsReadUseCase(get())
}
