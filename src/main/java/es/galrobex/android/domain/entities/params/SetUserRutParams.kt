/*
 * Carries a single rut string; as a data class it has value equality.
 */
package es.galrobex.android.domain.entities.params

data class SetUserRutParams(
    val rut: String
)
