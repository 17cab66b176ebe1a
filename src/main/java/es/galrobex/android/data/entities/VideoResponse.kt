/*
 * Wraps an optional UrlResponse; url may be null but must be passed.
 */
package es.galrobex.android.data.entities

data class VideoResponse(
    val url: UrlResponse?
)
