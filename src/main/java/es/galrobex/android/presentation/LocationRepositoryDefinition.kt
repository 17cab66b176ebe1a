/*
 * Koin definition function that builds a LocationRepository from LocationRepositoryImpl, using the
 * Android context of the resolving scope. The definition parameters are ignored.
 */
package es.galrobex.android.presentation

import es.galrobex.android.data.repository.LocationRepositoryImpl
import es.galrobex.android.domain.repository.LocationRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object LocationRepositoryDefinition : (Scope, DefinitionParameters) -> LocationRepository {
    override operator fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): LocationRepository {
        // androidContext() only works if Koin was started with an Android context; otherwise
        // resolution fails.
        return LocationRepositoryImpl(
            context = scope.androidContext()
        )
    }
}
