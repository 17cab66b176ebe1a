/*
 * Pairs a latitude and a longitude as doubles that compare by value.
 */
package es.galrobex.android.domain.entities.params

data class GetAddressParams(val latitude: Double, val longitude: Double)
