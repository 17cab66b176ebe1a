/*
 * Holds the single string id of the inbox message to delete.
 */
package es.galrobex.android.domain.entities.params

data class DeleteInboxParams(val id: String)
