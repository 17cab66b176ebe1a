/*
 * Holds the paging offset and limit for fetching inbox messages.
 */
package es.galrobex.android.domain.entities.params

data class GetInboxMessagesParams(val offset: Int, val limit: Int)
