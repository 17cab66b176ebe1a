/*
 * Builds a SearchViewModel from two dependencies that Koin resolves from the given scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.search.SearchViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SearchDefinition : Function2<Scope, DefinitionParameters, SearchViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SearchViewModel {
        // Both arguments are fetched at construction time, and a missing definition for either
        // type makes creation fail.
        return SearchViewModel(
            scope.get(),/* DoSearchUseCase */
            scope.get(),/* ProductSearchUseCase */
        )
    }
}
