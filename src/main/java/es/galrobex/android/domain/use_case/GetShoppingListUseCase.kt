package es.galrobex.android.domain.use_case

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.repository.ShoppingListRepository

class GetShoppingListUseCase(
    private val shoppingListRepository: ShoppingListRepository
) : BaseUseCase<Any?, EmptyParams>() {

    /**
     * Takes no input; the whole list comes from the shopping list repository.
     */
    override suspend fun buildRepoCall(params: EmptyParams) =
        shoppingListRepository.getShoppingList()
}
