/*
 * Creates a LoyaltyCardViewModel for Koin, resolving its one constructor argument from the given
 * scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.loyalty_cards.LoyaltyCardViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object LoyaltyCardDefinition : Function2<Scope, DefinitionParameters, LoyaltyCardViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): LoyaltyCardViewModel {
        // Each invoke call constructs a fresh instance with the dependency fetched at that moment.
        return LoyaltyCardViewModel(
            scope.get(),/* GetLoyaltyCardsUseCase */
        )
    }
}
