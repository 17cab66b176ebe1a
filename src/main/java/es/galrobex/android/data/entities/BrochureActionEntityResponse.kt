/*
 * Pairs an action string with a URL; both default to empty rather than null.
 */
package es.galrobex.android.data.entities

data class BrochureActionEntityResponse(
    val action: String? = "",
    val url: String? = ""
)
