/*
 * Supplies a Koin definition function that builds SetUserRutUseCase from the UserRepository found
 * in the resolving scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.repository.UserRepository
import es.galrobex.android.domain.use_case.SetUserRutUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

data object SetUserRutUseCaseFactory : (Scope, DefinitionParameters) -> SetUserRutUseCase {
    /**
     * The caller's parameters go unused; a missing UserRepository definition makes Koin throw
     * here.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SetUserRutUseCase {
        return SetUserRutUseCase(scope.get<UserRepository>())
    }
}
