/*
 * Builds a UserProfileDialogViewModel from five dependencies fetched from the Koin scope in
 * constructor order.
 */
package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.dialogs.user_profile_dialog.UserProfileDialogViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object UserProfileDialogDefinition : Function2<Scope, DefinitionParameters, UserProfileDialogViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UserProfileDialogViewModel {
        // Each scope.get() takes its type from the parameter it fills, and one missing definition
        // fails the whole construction.
        return UserProfileDialogViewModel(
            scope.get(), /* GetUserDataUseCase */
            scope.get(), /* GetCountryCodeUseCase */
            scope.get(), /* SetUserNameUseCase */
            scope.get(), /* SetUserRutUseCase */
            scope.get() /* DoLogoutUseCase */
        )
    }
}
