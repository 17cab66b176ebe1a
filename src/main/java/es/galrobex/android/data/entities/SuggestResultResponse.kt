/*
 * Holds one result entry; every field is non-null, so each must be supplied.
 */
package es.galrobex.android.data.entities

data class SuggestResultResponse(
    val id: Int,
    val imageUrl: String,
    val name: String,
    val normalizedName: String,
    val type: String
)
