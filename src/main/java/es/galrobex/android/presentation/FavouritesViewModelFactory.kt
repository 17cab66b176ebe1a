/*
 * Creates a FavouritesViewModel whose single use case is taken from the Koin scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.favourites_list.FavouritesViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object FavouritesViewModelFactory {

    /**
     * Parameters passed by the caller are not read.
     */
    operator fun invoke(scope: Scope, parameters: DefinitionParameters): FavouritesViewModel {
        return FavouritesViewModel(
            getFavouritesUseCase = scope.get()
        )
    }
}
