/*
 * Returns the shopping list from the shopping list repository as a java.util.ArrayList of
 * ShoppingListEntity; it needs no input.
 */
package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.ShoppingListRepository
import java.util.ArrayList
import es.galrobex.android.domain.entities.ShoppingListEntity

class GetShoppingListUseCase(
    private val shoppingListRepository: ShoppingListRepository
) : BaseUseCase<ArrayList<ShoppingListEntity>, EmptyParams>() {

    override suspend fun buildRepoCall(params: EmptyParams) =
        shoppingListRepository.getShoppingList()
}
