/*
 * Supplies a Koin definition function that builds GetFavouritesUseCase from the
 * FavouritesRepository found in the resolving scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.repository.FavouritesRepository
import es.galrobex.android.domain.use_case.GetFavouritesUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

data object GetFavouritesUseCaseFactory : (Scope, DefinitionParameters) -> GetFavouritesUseCase {
    /**
     * The caller's parameters are ignored; Koin throws here if FavouritesRepository has no
     * definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GetFavouritesUseCase {
        return GetFavouritesUseCase(scope.get<FavouritesRepository>())
    }
}
