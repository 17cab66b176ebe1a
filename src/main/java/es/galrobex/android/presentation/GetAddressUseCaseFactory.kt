/*
 * Supplies a Koin definition function that builds GetAddressUseCase from the LocationRepository
 * found in the resolving scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.repository.LocationRepository
import es.galrobex.android.domain.use_case.GetAddressUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

data object GetAddressUseCaseFactory : (Scope, DefinitionParameters) -> GetAddressUseCase {
    /**
     * The caller's parameters go unused; resolution fails in Koin when LocationRepository has no
     * definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GetAddressUseCase {
        return GetAddressUseCase(scope.get<LocationRepository>())
    }
}
