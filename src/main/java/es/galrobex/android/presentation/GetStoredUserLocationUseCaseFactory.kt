/*
 * Supplies a Koin definition function that builds GetStoredUserLocationUseCase from the
 * LocationRepository found in the resolving scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.repository.LocationRepository
import es.galrobex.android.domain.use_case.GetStoredUserLocationUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

data object GetStoredUserLocationUseCaseFactory : (Scope, DefinitionParameters) -> GetStoredUserLocationUseCase {
    /**
     * The parameters argument is ignored, and Koin throws here if LocationRepository has no
     * definition in scope.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GetStoredUserLocationUseCase {
        return GetStoredUserLocationUseCase(scope.get<LocationRepository>())
    }
}
