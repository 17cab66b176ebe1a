/*
 * Koin definition function that builds a ProductSearchRepository from ProductSearchRepositoryImpl,
 * using only the Android context. The definition parameters are never read.
 */
package es.galrobex.android.presentation

import es.galrobex.android.data.repository.ProductSearchRepositoryImpl
import es.galrobex.android.domain.repository.ProductSearchRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ProductSearchRepositoryDefinition :
    (Scope, DefinitionParameters) -> ProductSearchRepository {
    override operator fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ProductSearchRepository {
        // Needs Koin started with androidContext, or this lookup fails when resolved.
        return ProductSearchRepositoryImpl(scope.androidContext())
    }
}
