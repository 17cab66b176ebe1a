/*
 * Holds a required latitude and longitude pair, neither of which is nullable.
 */
package es.galrobex.android.domain.entities.params

data class GetTopRetailerListParams(
    val lat: Double,
    val long: Double
)
