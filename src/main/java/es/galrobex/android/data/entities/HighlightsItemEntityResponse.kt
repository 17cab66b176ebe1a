/*
 * Highlight item whose fields are nullable but default to 0 or empty strings rather than null.
 */
package es.galrobex.android.data.entities

data class HighlightsItemEntityResponse(
    val brochurePageNum: Int? = 0,
    val price: String? = "",
    val name: String? = "",
    val description: String? = "",
    val id: String? = ""
)
