/*
 * Pairs a product name with a checked flag that starts false.
 */
package es.galrobex.android.domain.entities

data class ProductDomainEntity(
    var name: String? = null,
    var checked: Boolean = false
)
