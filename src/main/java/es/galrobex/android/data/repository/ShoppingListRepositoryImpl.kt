/*
 * Turns the stored shopping lists from ShoppingListDAO into domain entities. Each list keeps its
 * id and name, and its products are flattened into one list with the checked ones first, then the
 * unchecked ones.
 */
package es.galrobex.android.data.repository

import es.galrobex.android.data.persistence.db.realm.ListEntity
import es.galrobex.android.data.persistence.db.realm.ShoppingListDAO
import es.galrobex.android.domain.entities.ProductDomainEntity
import es.galrobex.android.domain.entities.ShoppingListEntity
import es.galrobex.android.domain.repository.ShoppingListRepository

class ShoppingListRepositoryImpl(private val shoppingListDAO: ShoppingListDAO) : ShoppingListRepository {

    private fun createProductsList(listEntity: ListEntity): ArrayList<ProductDomainEntity> {

        // Each product keeps its own isChecked value, so checked [bread] and unchecked [eggs,
        // milk] give bread(true), eggs(false), milk(false).
        return listEntity.getCheckedProductList().map {
            ProductDomainEntity(it.name, it.isChecked)
        }.plus(
            listEntity.getUncheckedProductList().map {
                ProductDomainEntity(it.name, it.isChecked)
            }
        ) as ArrayList<ProductDomainEntity>
    }

    override fun getShoppingList(): ArrayList<ShoppingListEntity> {

        // The DAO hands the stored lists to the mapper and returns its result
        return shoppingListDAO.getShoppingLists { listEntityList ->
            listEntityList.map {
                // Lists keep the order in which the DAO supplies them, and each one gets a freshly
                // built product list.
                ShoppingListEntity(
                    it.id,
                    it.name,
                    createProductsList(it)
                )
            }
        } as ArrayList<ShoppingListEntity>
    }

}
