/*
 * Nearby store data; all five fields are nullable but have no defaults, so callers must pass each
 * one.
 */
package es.galrobex.android.data.entities

data class ClosestStoreEntityResponse (
    val address: AddressEntityResponse?,
    val distance: String?,
    val id: String?,
    val isOpen: Boolean?,
    val municipality: StoreMunicipalityEntityResponse?
)
