/*
 * Holds the single required query text for a suggested-stores request.
 */
package es.galrobex.android.domain.entities.params

data class GetSuggestedStoresParams (
    val query:String
)
