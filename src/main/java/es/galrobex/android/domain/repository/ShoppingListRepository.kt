/*
 * Single synchronous read that returns the shopping list as a java.util.ArrayList.
 */
package es.galrobex.android.domain.repository

import es.galrobex.android.domain.entities.ShoppingListEntity
import java.util.ArrayList

interface ShoppingListRepository {
    fun getShoppingList(): ArrayList<ShoppingListEntity>
}
