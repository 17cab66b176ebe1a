/*
 * Callback contract for a cleared list (no data) and a share click that carries its
 * ShoppingListEntity.
 */
package es.galrobex.android.presentation.listener;

import es.galrobex.android.domain.entities.ShoppingListEntity;

public interface ShoppingListListener {
    void onListCleared();
    void onShareClick(ShoppingListEntity shoppingList);
}
