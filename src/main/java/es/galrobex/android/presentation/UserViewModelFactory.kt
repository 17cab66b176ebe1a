package es.galrobex.android.presentation

import es.galrobex.android.domain.use_case.GetUserDataUseCase
import es.galrobex.android.domain.use_case.SetUserNameUseCase
import es.galrobex.android.presentation.ui.user_profile.UserViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

data object UserViewModelFactory : (Scope, DefinitionParameters) -> UserViewModel {
    /**
     * Both use cases come from the same scope and are passed in constructor order,
     * GetUserDataUseCase first and then SetUserNameUseCase; the caller's parameters are not used.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UserViewModel {
        return UserViewModel(
            scope.get<GetUserDataUseCase>(),
            scope.get<SetUserNameUseCase>(),
        )
    }
}
