/*
 * Supplies a Koin definition function that builds GetlastLocationUseCase from the UserRepository
 * found in the resolving scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.repository.UserRepository
import es.galrobex.android.domain.use_case.GetlastLocationUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

data object GetLastLocationUseCaseFactory : (Scope, DefinitionParameters) -> GetlastLocationUseCase {
    /**
     * The parameters argument is unused; Koin throws here if no UserRepository is bound.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GetlastLocationUseCase {
        return GetlastLocationUseCase(scope.get<UserRepository>())
    }
}
