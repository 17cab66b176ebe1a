/*
 * Holds one optional flag, which stays null when the caller leaves it out.
 */
package es.galrobex.android.domain.entities.params

data class GetUserLocationParams(
    val enableAutoLocation: Boolean? = null
)
