package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.GetInboxMessagesParams
import es.galrobex.android.domain.repository.InboxRepository

class GetInboxMessagesUseCase(
    private val inboxRepository: InboxRepository
) : BaseUseCase<Any?, GetInboxMessagesParams>() {

    /**
     * Offset and limit are forwarded unchanged, with no bounds check at this layer.
     */
    override suspend fun buildRepoCall(params: GetInboxMessagesParams) =
        inboxRepository.getInboxMessages(params.offset, params.limit)
}
