/*
 * Builds a WelcomeViewModel from two dependencies that Koin resolves out of the given scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.on_boarding.WelcomeViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object WelcomeDefinition : Function2<Scope, DefinitionParameters, WelcomeViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): WelcomeViewModel {
        // Each argument's lookup type is inferred from its constructor parameter.
        return WelcomeViewModel(
            scope.get(),/* GetUserLocationUseCase */
            scope.get(),/* GetAddressUseCase */
        )
    }
}
