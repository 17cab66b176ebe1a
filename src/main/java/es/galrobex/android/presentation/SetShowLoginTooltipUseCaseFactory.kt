/*
 * Supplies a Koin definition function that builds SetShowLoginTooltipUseCase from the
 * UserRepository found in the resolving scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.repository.UserRepository
import es.galrobex.android.domain.use_case.SetShowLoginTooltipUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

data object SetShowLoginTooltipUseCaseFactory : (Scope, DefinitionParameters) -> SetShowLoginTooltipUseCase {
    /**
     * The caller's parameters are unused; Koin throws here when UserRepository has no definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SetShowLoginTooltipUseCase {
        return SetShowLoginTooltipUseCase(scope.get<UserRepository>())
    }
}
