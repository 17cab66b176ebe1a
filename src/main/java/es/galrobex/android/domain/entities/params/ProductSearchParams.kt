/*
 * Pairs a required query with a limit that defaults to 30 when omitted.
 */
package es.galrobex.android.domain.entities.params

data class ProductSearchParams(
    val query: String,
    val limit: Int = 30
)
