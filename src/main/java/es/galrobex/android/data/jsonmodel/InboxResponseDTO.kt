/*
 * Carries an inbox listing: the total and unread counts plus the list of notification entries.
 */
package es.galrobex.android.data.jsonmodel

import es.galrobex.android.domain.entities.InboxEntityResponseDTO

data class InboxResponseDTO(
        val total: Int,
        val unread: Int,
        val notifications: List<InboxEntityResponseDTO>
)
