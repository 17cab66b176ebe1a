/*
 * Supplies a Koin definition function that builds GetCountryCodeUseCase from the CountryRepository
 * found in the resolving scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.repository.CountryRepository
import es.galrobex.android.domain.use_case.GetCountryCodeUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

data object GetCountryCodeUseCaseFactory : (Scope, DefinitionParameters) -> GetCountryCodeUseCase {
    /**
     * The parameters argument is unused; a missing CountryRepository definition makes Koin throw
     * here.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GetCountryCodeUseCase {
        return GetCountryCodeUseCase(scope.get<CountryRepository>())
    }
}
