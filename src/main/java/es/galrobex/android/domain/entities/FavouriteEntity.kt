/*
 * Immutable data holder for a favourite with identifiers, labels, two counters and a
 * latitude/longitude position; status and logoUrl may be null.
 */
package es.galrobex.android.domain.entities

data class FavouriteEntity(
    val id: String,
    val objectId: String,
    val name: String,
    val locality: String,
    val type: String,
    val status: String?,
    val count: Int,
    val countUnread: Int,
    val logoUrl: String?,
    val lat: Double,
    val lng: Double
)
