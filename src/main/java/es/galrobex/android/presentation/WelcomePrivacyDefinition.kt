/*
 * Builds a WelcomePrivacyViewModel from two dependencies resolved from the Koin scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.on_boarding.WelcomePrivacyViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object WelcomePrivacyDefinition : Function2<Scope, DefinitionParameters, WelcomePrivacyViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): WelcomePrivacyViewModel {
        // Both lookups infer their types from the constructor parameters, so the objects passed in
        // depend on those types and on the scope's definitions.
        return WelcomePrivacyViewModel(
            scope.get(),/* SetPrivacyPolicyAcceptedUseCase */
            scope.get(),/* GetPrivacyPolicyAcceptedUseCase */
        )
    }
}
