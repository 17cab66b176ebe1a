/*
 * Koin definition function that builds a UserRepository from UserRepositoryImpl, ignoring the
 * definition parameters.
 */
package es.galrobex.android.presentation

import es.galrobex.android.data.repository.UserRepositoryImpl
import es.galrobex.android.domain.repository.UserRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object UserRepositoryDefinition : (Scope, DefinitionParameters) -> UserRepository {
    override operator fun invoke(scope: Scope, parameters: DefinitionParameters): UserRepository {
        // The second argument is resolved by its inferred type and needs a matching registration.
        return UserRepositoryImpl(scope.androidContext(), scope.get())
    }
}
