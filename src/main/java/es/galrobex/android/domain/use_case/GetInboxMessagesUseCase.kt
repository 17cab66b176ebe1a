/*
 * Requests inbox messages from the inbox repository and returns the data-layer DTO unchanged, or
 * null.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.GetInboxMessagesParams
import es.galrobex.android.domain.repository.InboxRepository
import es.galrobex.android.data.jsonmodel.InboxResponseDTO

class GetInboxMessagesUseCase(
    private val inboxRepository: InboxRepository
) : BaseUseCase<InboxResponseDTO?, GetInboxMessagesParams>() {

    /**
     * Only the offset and limit from the params reach the repository.
     */
    override suspend fun buildRepoCall(params: GetInboxMessagesParams) =
        inboxRepository.getInboxMessages(params.offset, params.limit)
}
