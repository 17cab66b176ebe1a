/*
 * Blocking inbox contract: a paged fetch that may return null, read tracking, and a delete that
 * reports its outcome as a Boolean.
 */
package es.galrobex.android.domain.repository

import es.galrobex.android.data.jsonmodel.InboxResponseDTO

interface InboxRepository {
    fun getInboxMessages(offset: Int, limit: Int): InboxResponseDTO?
    fun trackAsReadInboxMessage(id: String, fromInbox: Boolean = false)
    fun deleteInboxMessage(id: String): Boolean
}
