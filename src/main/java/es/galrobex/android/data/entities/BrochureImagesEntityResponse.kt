/*
 * Holds image strings for several variants, each paired with a size string except small, which has
 * none.
 */
package es.galrobex.android.data.entities

/**
 * All fields default to null.
 */
data class BrochureImagesEntityResponse(
    val ipad: String? = null,
    val ipadSize: String? = null,
    val iphone: String? = null,
    val iphoneSize: String? = null,
    val normal: String? = null,
    val normalSize: String? = null,
    val small: String? = null,
    val w375: String? = null,
    val w375Size: String? = null
)
