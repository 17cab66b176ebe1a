/*
 * Koin definition function that builds a ShoppingListRepository over a ShoppingListDAO, ignoring
 * the definition parameters.
 */
package es.galrobex.android.presentation

import es.galrobex.android.data.persistence.db.realm.ShoppingListDAO
import es.galrobex.android.data.repository.ShoppingListRepositoryImpl
import es.galrobex.android.domain.repository.ShoppingListRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ShoppingListRepositoryDefinition :
    (Scope, DefinitionParameters) -> ShoppingListRepository {
    override operator fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ShoppingListRepository {
        // Makes a fresh ShoppingListDAO on each call instead of taking the single from
        // realmModule. Only the DAO's constructor argument comes from scope.get().
        return ShoppingListRepositoryImpl(ShoppingListDAO(scope.get()))
    }
}
