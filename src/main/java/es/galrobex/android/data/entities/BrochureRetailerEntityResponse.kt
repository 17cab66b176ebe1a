/*
 * Carries a retailer's image, name and id, each optional and null by default.
 */
package es.galrobex.android.data.entities

data class BrochureRetailerEntityResponse(
    val image: String? = null,
    val name: String? = null,
    val id: String? = null
)
