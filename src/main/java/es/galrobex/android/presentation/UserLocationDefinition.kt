/*
 * Builds a UserLocationViewModel from one dependency resolved out of the Koin scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.user_location.UserLocationViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object UserLocationDefinition : Function2<Scope, DefinitionParameters, UserLocationViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UserLocationViewModel {
        // Resolution happens on every invoke, so each new view model gets whatever the scope
        // returns at that time.
        return UserLocationViewModel(
            scope.get(),/* GetUserLocationUseCase */
        )
    }
}
