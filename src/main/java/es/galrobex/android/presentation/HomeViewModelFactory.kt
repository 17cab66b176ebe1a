/*
 * Assembles a HomeViewModel from five use cases, each resolved from the Koin scope by the type its
 * constructor parameter declares.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.home_screen.HomeViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object HomeViewModelFactory {
    operator fun invoke(scope: Scope, parameters: DefinitionParameters): HomeViewModel {
        // Named arguments keep each resolved instance tied to its parameter.
        return HomeViewModel(
            trackInboxMessageAsReadUseCase = scope.get(),
            getInboxMessagesUseCase = scope.get(),
            getUserLocationUseCase = scope.get(),
            getAddressUseCase = scope.get(),
            setShowLoginTooltipUseCase = scope.get()
        )
    }
}
