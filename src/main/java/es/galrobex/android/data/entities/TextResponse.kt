/*
 * Pairs a title and description with a PositionResponse; all three are required.
 */
package es.galrobex.android.data.entities

data class TextResponse(
    val description: String,
    val position: PositionResponse,
    val title: String
)
