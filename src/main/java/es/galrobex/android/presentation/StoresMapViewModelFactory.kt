/*
 * Creates a StoresMapViewModel with three use cases taken from the supplied Koin scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.stores_map.StoresMapViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object StoresMapViewModelFactory {

    /**
     * Each call resolves dependencies afresh; the parameters argument is not used.
     */
    operator fun invoke(scope: Scope, parameters: DefinitionParameters): StoresMapViewModel {
        return StoresMapViewModel(
            getSuggestedStoresUseCase = scope.get(),
            getMallsUseCase = scope.get(),
            getStoresUseCase = scope.get()
        )
    }
}
