/*
 * Groups a prefix, a type and a size, all required, with no defaults.
 */
package es.galrobex.android.domain.entities.params

data class GetSuggestionsParams(
    val prefix: String,
    val type: String,
    val size: Int
)
