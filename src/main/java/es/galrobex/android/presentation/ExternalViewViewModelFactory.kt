/*
 * Builds an ExternalViewViewModel for Koin from two use cases resolved in the given scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.externalView.ExternalViewViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ExternalViewViewModelFactory {

    /**
     * The parameters argument is not read; scope.get() resolves each dependency by its declared
     * type.
     */
    operator fun invoke(scope: Scope, parameters: DefinitionParameters): ExternalViewViewModel {
        return ExternalViewViewModel(
            trackExternalViewUseCase = scope.get(),
            externalTrackUseCase = scope.get()
        )
    }
}
