/*
 * Groups the logo URLs, marker URLs and marker sizes for one store, with every field nullable so
 * that a missing value arrives as null.
 */
package es.galrobex.android.data.entities

/**
 * The marker and its shadow each have their own width and height fields, so the two images can be
 * sized independently.
 */
data class StoreImagesEntityResponse(val mobileHighResLogoUrl: String?,
                               val markerShadowWidth: Int?,
                               val markerShadowHeight: Int?,
                               val markerUrl: String?,
                               val markerHeight: Int?,
                               val largeLogoUrl: String?,
                               val mobileLogoUrl: String?,
                               val markerWidth: Int?,
                               val markerShadowUrl: String?,
                               val xlargeLogoUrl: String?,
                               val markerHighResUrl: String?,
                               val smallLogoUrl: String?)
