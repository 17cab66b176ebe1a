/*
 * Immutable search hit holding a name, a type string and an id.
 */
package es.galrobex.android.domain.entities

data class SearchResultEntity(
    val name: String,
    val type: String,
    val id: Int
)
