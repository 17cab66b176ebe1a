/*
 * Wraps one optional UrlResponse for an image.
 */
package es.galrobex.android.data.entities

data class ImageResponse(val url: UrlResponse?)
