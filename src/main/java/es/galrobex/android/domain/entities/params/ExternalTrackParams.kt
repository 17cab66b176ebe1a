/*
 * Holds one brochure id; equality and hashing come from the data class.
 */
package es.galrobex.android.domain.entities.params

data class ExternalTrackParams(val brochureId: String)
