/*
 * Wraps one query string; as a data class it compares by value.
 */
package es.galrobex.android.domain.entities.params

data class DoSearchParams(val query: String)
