/*
 * Passes only the message id from its params to the inbox repository's trackAsReadInboxMessage,
 * fitting that call into the BaseUseCase shape.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.TrackInboxMessageAsReadParams
import es.galrobex.android.domain.repository.InboxRepository

class TrackInboxMessageAsReadUseCase(
    private val inboxRepository: InboxRepository
) : BaseUseCase<Unit, TrackInboxMessageAsReadParams>() {

    override suspend fun buildRepoCall(params: TrackInboxMessageAsReadParams) = inboxRepository.trackAsReadInboxMessage(params.id)
}
