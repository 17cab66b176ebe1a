/*
 * Groups one brochure's details and nests images, retailer, closest store, parent product,
 * highlights, sector and action as separate response types.
 */
package es.galrobex.android.data.entities

/**
 * Every field is nullable with a default, so no arguments are required: nested objects default to
 * null, strings to empty, popularity to zero.
 */
data class BrochureEntityResponse(
    val images: BrochureImagesEntityResponse? = null,
    val retailer: BrochureRetailerEntityResponse? = null,
    val closestStore: ClosestStoreEntityResponse? = null,
    val validFrom: String? = "",
    val parentProduct: BrochureParentProductEntityResponse? = null,
    val highlights: List<HighlightsItemEntityResponse>? = null,
    val popularity: Int? = 0,
    val publication: String? = "",
    val name: String? = "",
    val expiration: String? = "",
    val id: String? = "",
    val folderName: String? = "",
    val sector: SectorEntityResponse? = null,
    val brochureAction: BrochureActionEntityResponse? = null,
    val validTo: String? = ""
)
