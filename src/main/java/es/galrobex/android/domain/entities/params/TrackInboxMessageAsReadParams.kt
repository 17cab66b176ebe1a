/*
 * Matches InboxRepository.trackAsReadInboxMessage arguments, with fromInbox defaulting to false as
 * there.
 */
package es.galrobex.android.domain.entities.params

data class TrackInboxMessageAsReadParams(
    val id: String, val fromInbox: Boolean = false
)
