/*
 * Mutable user profile whose four optional fields all default to null.
 */
package es.galrobex.android.domain.entities

data class User(
    var email: String? = null,
    var name: String? = null,
    var photo: String? = null,
    var rut: String? = null
)
