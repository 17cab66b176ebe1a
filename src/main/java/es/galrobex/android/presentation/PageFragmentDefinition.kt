/*
 * Builds a PageFragmentViewModel from one dependency taken from the Koin scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.viewer.PageFragmentViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PageFragmentDefinition : Function2<Scope, DefinitionParameters, PageFragmentViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PageFragmentViewModel {
        // The lookup type comes from the constructor parameter, so retyping it changes what Koin
        // resolves.
        return PageFragmentViewModel(
            scope.get(),/* GetPageDetailsUseCase */
        )
    }
}
