/*
 * Groups a parent product's images, id, page number and product count; every field defaults to
 * null.
 */
package es.galrobex.android.data.entities

data class BrochureParentProductEntityResponse(
    val images: BrochureImagesEntityResponse? = null,
    val id: String? = null,
    val brochurePageNum: Int? = null,
    val countBrochureProducts: Int? = null
)
