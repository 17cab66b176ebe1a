/*
 * Builds a WelcomeFavouritesViewModel from three dependencies resolved from the Koin scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.on_boarding.WelcomeFavouritesViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object WelcomeFavouritesDefinition : Function2<Scope, DefinitionParameters, WelcomeFavouritesViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): WelcomeFavouritesViewModel {
        // The three lookups run left to right at construction, each inferring its type from its
        // parameter, and a missing definition stops creation.
        return WelcomeFavouritesViewModel(
            scope.get(),/* GetTopRetailerListUseCase */
            scope.get(),/* ToggleFavouriteUseCase */
            scope.get(),/* GetStoredUserLocationUseCase */
        )
    }
}
