/*
 * Supplies a Koin definition function that builds GetBrochureRecommendationsUseCase from the
 * BrochuresRepository in the resolving scope.
 */
package es.galrobex.android.presentation

import es.galrobex.android.domain.repository.BrochuresRepository
import es.galrobex.android.domain.use_case.GetBrochureRecommendationsUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

data object GetBrochureRecommendationsUseCaseFactory : (Scope, DefinitionParameters) -> GetBrochureRecommendationsUseCase {
    /**
     * The parameters argument is ignored, so every call gets the same dependency; Koin throws if
     * BrochuresRepository is not bound.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GetBrochureRecommendationsUseCase {
        return GetBrochureRecommendationsUseCase(scope.get<BrochuresRepository>())
    }
}
