/*
 * Immutable parameter pair naming a brochure by its string id and a page number.
 */
package es.galrobex.android.domain.entities

data class GetPageDetailsParams(
    val brochureId: String,
    val page: Int
)
