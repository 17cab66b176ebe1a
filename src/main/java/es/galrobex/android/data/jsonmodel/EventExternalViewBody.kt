/*
 * Holds the fields sent for an external-view event: IDs, source, coordinates with a geolocated
 * flag, URL and optional origin data; device defaults to android.
 */
package es.galrobex.android.data.jsonmodel

data class EventExternalViewBody(
    val brochureId: String,
    val source: String,
    val mobileUserId: String,
    val lat: Double,
    val lan: Double,
    val geolocated: Boolean,
    val externalUrl: String,
    val extraSource: String? = null,
    val originId: String? = null,
    val device: String = "android"
)
