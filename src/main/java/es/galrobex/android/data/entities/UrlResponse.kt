/*
 * Holds three nullable strings, large, medium and small, with no defaults.
 */
package es.galrobex.android.data.entities

data class UrlResponse(
    val large: String?,
    val medium: String?,
    val small: String?
)
