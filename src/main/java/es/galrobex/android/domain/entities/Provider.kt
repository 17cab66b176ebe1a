/*
 * Immutable pairing of a numeric id with a name, both required.
 */
package es.galrobex.android.domain.entities

data class Provider(
    val id: Int,
    val name: String
)
