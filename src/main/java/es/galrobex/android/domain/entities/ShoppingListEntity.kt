/*
 * Name must be passed in; id defaults to 0 and productList to null.
 */
package es.galrobex.android.domain.entities

data class ShoppingListEntity(
    var id: Int = 0,
    var name: String?,
    var productList: ArrayList<ProductDomainEntity>? = null
)
