/*
 * Supplies a Koin definition function that builds SetUserNameUseCase from the UserRepository found
 * in the resolving scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.repository.UserRepository
import es.galrobex.android.domain.use_case.SetUserNameUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

data object SetUserNameUseCaseFactory : (Scope, DefinitionParameters) -> SetUserNameUseCase {
    /**
     * The parameters argument is ignored; Koin throws here if no UserRepository is bound.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SetUserNameUseCase {
        return SetUserNameUseCase(scope.get<UserRepository>())
    }
}
