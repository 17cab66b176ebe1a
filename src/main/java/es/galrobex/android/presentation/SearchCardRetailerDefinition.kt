/*
 * Builds a SearchCardRetailerViewModel from three dependencies resolved, in constructor order,
 * from the Koin scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.loyalty_cards.SearchCardRetailerViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SearchCardRetailerDefinition : Function2<Scope, DefinitionParameters, SearchCardRetailerViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SearchCardRetailerViewModel {
        // Each scope.get() resolves the type of the parameter it fills, so reordering constructor
        // parameters needs no edit here.
        return SearchCardRetailerViewModel(
            scope.get(), /* GetSuggestionsUseCase */
            scope.get(),/* GetTopRetailerListUseCase */
            scope.get(),/* GetStoredUserLocationUseCase */
        )
    }
}
