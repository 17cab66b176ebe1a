/*
 * Bundles a list of SuggestResultResponse items with the integer values took and total.
 */
package es.galrobex.android.data.entities

data class SuggestResponse(
    val result: List<SuggestResultResponse>,
    val took: Int,
    val total: Int
)
