/*
 * Builds a ShoppingListGridViewModel for Koin, taking its only dependency from the scope passed
 * in.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.my_lists.ShoppingListGridViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ShoppingListGridDefinition : Function2<Scope, DefinitionParameters, ShoppingListGridViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ShoppingListGridViewModel {
        // The lookup type is inferred from the constructor's parameter type rather than named
        // here.
        return ShoppingListGridViewModel(
            scope.get(), /* GetShoppingListUseCase */
        )
    }
}
