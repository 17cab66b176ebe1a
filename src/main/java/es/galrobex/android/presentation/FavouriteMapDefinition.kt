/*
 * Creates a FavouriteMapViewModel whose single dependency is resolved from the Koin scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.favourite_detail.FavouriteMapViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FavouriteMapDefinition : Function2<Scope, DefinitionParameters, FavouriteMapViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FavouriteMapViewModel {
        // scope.get() takes its type from the constructor parameter, and resolution fails when the
        // scope has no matching definition.
        return FavouriteMapViewModel(
            scope.get(),/* GetStoresUseCase */
        )
    }
}
