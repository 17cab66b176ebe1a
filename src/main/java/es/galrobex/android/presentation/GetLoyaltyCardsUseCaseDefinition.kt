/*
 * Supplies a Koin definition that builds GetLoyaltyCardsUseCase, resolving its constructor
 * argument through get().
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.use_case.GetLoyaltyCardsUseCase
import org.koin.core.definition.Definition

val GetLoyaltyCardsUseCaseDefinition: Definition<GetLoyaltyCardsUseCase> = {
    GetLoyaltyCardsUseCase(get())
}
