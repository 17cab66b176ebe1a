/*
 * Wraps a single non-null name string in a data class.
 */
package es.galrobex.android.data.entities

data class TagResponse(
    val name: String
)
