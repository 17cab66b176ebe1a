/*
 * Supplies a Koin definition that builds DeleteInboxMessageUseCase, resolving its one constructor
 * argument through get().
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.use_case.DeleteInboxMessageUseCase
import org.koin.core.definition.Definition

val DeleteInboxMessageUseCaseDefinition: Definition<DeleteInboxMessageUseCase> = {
    DeleteInboxMessageUseCase(get())
}
