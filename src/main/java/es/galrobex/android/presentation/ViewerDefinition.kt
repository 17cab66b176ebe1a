/*
 * Builds a ViewerViewModel from a single dependency taken from the Koin scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.viewer.ViewerViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ViewerDefinition : Function2<Scope, DefinitionParameters, ViewerViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ViewerViewModel {
        // The lookup type is inferred from the constructor parameter.
        return ViewerViewModel(
            scope.get() /* ExternalTrackUseCase */
        )
    }
}
