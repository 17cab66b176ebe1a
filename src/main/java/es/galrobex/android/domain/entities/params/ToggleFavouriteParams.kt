/*
 * Holds the retailer name to toggle; a plain class, so equality is by identity.
 */
package es.galrobex.android.domain.entities.params

class ToggleFavouriteParams(
    val retailerName: String
)
