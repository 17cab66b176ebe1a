/*
 * Builds a BrochureGridViewModel from two flags read off the Android context and three
 * collaborators resolved from the Koin scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.brochure_grid.BrochureGridViewModel
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.DeviceScreenManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object BrochureGridDefinition : Function2<Scope, DefinitionParameters, BrochureGridViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BrochureGridViewModel {
        // Both flags are read once, when the view model is created; each scope.get() infers its
        // type from the constructor parameter it fills.
        return BrochureGridViewModel(
            DeviceScreenManager.isLargeScreen(scope.androidContext()),
            ConfigurationUtil.isAdvertisingActivated(scope.androidContext()),
            scope.get(),/* SetShowLocationTooltipUseCase */
            scope.get(),/* GetBrochuresUseCase */
            scope.get(),/* GetBrochureRecommendationsUseCase */
        )
    }
}
