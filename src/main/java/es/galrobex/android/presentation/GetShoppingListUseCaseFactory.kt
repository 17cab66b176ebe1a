/*
 * Supplies a Koin definition function that builds GetShoppingListUseCase from the
 * ShoppingListRepository found in the resolving scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.repository.ShoppingListRepository
import es.galrobex.android.domain.use_case.GetShoppingListUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

data object GetShoppingListUseCaseFactory : (Scope, DefinitionParameters) -> GetShoppingListUseCase {
    /**
     * The caller's parameters go unused; Koin throws here when ShoppingListRepository is not
     * bound.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GetShoppingListUseCase {
        return GetShoppingListUseCase(scope.get<ShoppingListRepository>())
    }
}
