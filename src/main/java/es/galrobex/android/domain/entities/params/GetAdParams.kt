/*
 * Holds one ad id; the data class gives value equality and copy.
 */
package es.galrobex.android.domain.entities.params

data class GetAdParams(val adId: String)
