/*
 * Supplies a Koin definition that builds GetInboxMessagesUseCase, resolving its constructor
 * argument through get().
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.use_case.GetInboxMessagesUseCase
import org.koin.core.definition.Definition

val GetInboxMessagesUseCaseDefinition: Definition<GetInboxMessagesUseCase> = {
    GetInboxMessagesUseCase(get())
}
