/*
 * Koin definition function that builds a LoyaltyCardRepository from LoyaltyCardRepositoryImpl. It
 * passes the Android context and one dependency looked up in the scope, and ignores the
 * parameters.
 */
package es.galrobex.android.presentation

import es.galrobex.android.data.repository.LoyaltyCardRepositoryImpl
import es.galrobex.android.domain.repository.LoyaltyCardRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object LoyaltyCardRepositoryDefinition:
    (Scope, DefinitionParameters) -> LoyaltyCardRepository {
    override operator fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): LoyaltyCardRepository {
        // scope.get() infers the type from the second constructor parameter, so that type must be
        // registered in a loaded module.
        return LoyaltyCardRepositoryImpl(
            scope.androidContext(),
            scope.get()
        )
    }
}
