/*
 * Supplies a Koin definition function that builds SetPrivacyPolicyAcceptedUseCase from the
 * UserRepository found in the resolving scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.repository.UserRepository
import es.galrobex.android.domain.use_case.SetPrivacyPolicyAcceptedUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

data object SetPrivacyPolicyAcceptedUseCaseFactory: (Scope, DefinitionParameters) -> SetPrivacyPolicyAcceptedUseCase{
    /**
     * The parameters argument is ignored, and a missing UserRepository definition makes Koin throw
     * during this call.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SetPrivacyPolicyAcceptedUseCase {
        return SetPrivacyPolicyAcceptedUseCase(scope.get<UserRepository>())
    }
}
