/*
 * Deletes one inbox message by the id in its params and reports the repository's Boolean result
 * through the inherited executeAsync callbacks.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.DeleteInboxParams
import es.galrobex.android.domain.repository.InboxRepository

class DeleteInboxMessageUseCase(
    private val inboxRepository: InboxRepository
) : BaseUseCase<Boolean, DeleteInboxParams>() {

    override suspend fun buildRepoCall(params: DeleteInboxParams): Boolean {
        return inboxRepository.deleteInboxMessage(params.id)
    }

}
