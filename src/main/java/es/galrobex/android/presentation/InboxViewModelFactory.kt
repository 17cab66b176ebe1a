package es.galrobex.android.presentation

import es.galrobex.android.presentation.ui.inbox.InboxViewModel
import es.galrobex.android.presentation.utils.DeviceScreenManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object InboxViewModelFactory {

    operator fun invoke(scope: Scope, parameters: DefinitionParameters): InboxViewModel {
        // isTablet is read once at creation and stays fixed for this ViewModel;
        // androidContext() throws if Koin has no Android context.
        return InboxViewModel(
            getInboxMessagesUseCase = scope.get(),
            deleteInboxMessageUseCase = scope.get(),
            trackInboxMessageAsReadUseCase = scope.get(),
            isTablet = DeviceScreenManager.isGreaterThanLargeScreen(scope.androidContext())
        )
    }
}
