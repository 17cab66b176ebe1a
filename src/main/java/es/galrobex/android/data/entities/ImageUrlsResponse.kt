/*
 * Holds one set of image variants as non-null strings, most paired with a matching Size field.
 */
package es.galrobex.android.data.entities

/**
 * Sizes and the medium height and width are strings, not numbers, so callers must parse them
 * before any arithmetic.
 */
data class ImageUrlsResponse(
    val ipadFullscreen: String,
    val ipadFullscreenSize: String,
    val ipadPreview: String,
    val ipadPreviewSize: String,
    val iphoneFullscreen: String,
    val iphoneFullscreenSize: String,
    val iphonePreview: String,
    val iphonePreviewSize: String,
    val largePreview: String,
    val largePreviewSize: String,
    val medium: String,
    val mediumImageHeight: String,
    val mediumImageWidth: String,
    val mediumSize: String,
    val normal: String,
    val normalSize: String,
    val smallPreview: String,
    val smallPreviewSize: String,
    val w375: String,
    val w375Size: String,
    val zoom: String,
    val zoomSize: String
)
