/*
 * Carries ten optional values; each is nullable and defaults to null, so an instance can be built
 * from any subset and readers must null-check.
 */
package es.galrobex.android.data.entities

data class StoreRetailerEntityResponse(
    val sectorNormalizedName: String? = null,
    val image: String? = null,
    val sectorId: String? = null,
    val folder: String? = null,
    val name: String? = null,
    val active: Boolean? = null,
    val id: String? = null,
    val isBrand: Boolean? = null,
    val sectorName: String? = null,
    val normalizedName: String? = null,
)
