/*
 * Wraps a required user name string as one immutable parameter value.
 */
package es.galrobex.android.domain.entities.params

data class SetUserNameParams(
    val userName: String
)
