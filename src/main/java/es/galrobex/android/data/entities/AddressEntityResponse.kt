/*
 * Holds an address as three nullable strings, each required at construction.
 */
package es.galrobex.android.data.entities

data class AddressEntityResponse(
    val locality: String?,
    val location: String?,
    val postCode: String?
)
