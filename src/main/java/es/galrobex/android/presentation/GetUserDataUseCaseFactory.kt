/*
 * Supplies a Koin definition function that builds GetUserDataUseCase from the UserRepository found
 * in the resolving scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.repository.UserRepository
import es.galrobex.android.domain.use_case.GetUserDataUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

data object GetUserDataUseCaseFactory : (Scope, DefinitionParameters) -> GetUserDataUseCase {
    /**
     * The caller's parameters go unused; Koin throws here if no UserRepository is bound.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GetUserDataUseCase {
        return GetUserDataUseCase(scope.get<UserRepository>())
    }
}
