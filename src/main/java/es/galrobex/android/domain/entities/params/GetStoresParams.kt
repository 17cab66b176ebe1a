/*
 * Bundles optional store-query filters into one immutable Serializable value, so it can be passed
 * whole; fields left null stay unset.
 */
package es.galrobex.android.domain.entities.params

import java.io.Serializable

/**
 * Only size and maxDistance have non-null defaults, 10 and 25.0, though maxDistance can still be
 * passed as null explicitly.
 */
data class GetStoresParams(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val topLeft: List<Double>? = null,
    val bottomRight: List<Double>? = null,
    val distanceField: Boolean? = null,
    val showOnlyStoresWithOffers: Boolean? = null,
    val normalizedName: String? = null,
    val from: Int? = null,
    val productIds: List<String>? = null,
    val retailerId: String? = null,
    val retailerIds: List<String>? = null,
    val sectorIds: List<String>? = null,
    val size: Int = 10,
    val maxDistance: Double? = 25.0
) : Serializable
