/*
 * Supplies a Koin definition function that builds DoLogoutUseCase from the UserRepository bound in
 * the scope doing the resolving.
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.repository.UserRepository
import es.galrobex.android.domain.use_case.DoLogoutUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

data object DoLogoutUseCaseFactory : (Scope, DefinitionParameters) -> DoLogoutUseCase {
    /**
     * The parameters argument is ignored, and Koin throws here if no UserRepository is bound.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DoLogoutUseCase {
        return DoLogoutUseCase(scope.get<UserRepository>())
    }
}
