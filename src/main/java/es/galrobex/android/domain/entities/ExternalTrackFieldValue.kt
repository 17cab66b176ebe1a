/*
 * Immutable data holder tying an integer field id and field name to a string value.
 */
package es.galrobex.android.domain.entities

data class ExternalTrackFieldValue(
    val fieldId: Int,
    val fieldName: String,
    val fieldValue: String
)
