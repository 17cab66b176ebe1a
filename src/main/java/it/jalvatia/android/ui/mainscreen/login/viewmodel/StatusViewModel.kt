package it.jalvatia.android.ui.mainscreen.login.viewmodel

import androidx.lifecycle.ViewModel
import it.jalvatia.android.data.model.identities.DCUser
import it.jalvatia.android.ui.mainscreen.login.ErrorDisplayType
import it.jalvatia.android.ui.mainscreen.login.LoginStep
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** What a step of the wizard tells the wizard. */
sealed class SharedStatus {
    class Error(val error: Throwable, val type: ErrorDisplayType) : SharedStatus()
    object OpenForm : SharedStatus()
    object Close : SharedStatus()
    object HideLoading : SharedStatus()
    object ShowLoading : SharedStatus()
    class SubmitStep(val user: DCUser, val step: LoginStep) : SharedStatus()
}

/** The wizard's steps (fragments) and the wizard share this view model to talk to each other. */
class StatusViewModel : ViewModel() {
    private val mutableStatus = MutableSharedFlow<SharedStatus>(extraBufferCapacity = 8)
    val sharedStatus: SharedFlow<SharedStatus> = mutableStatus

    fun post(status: SharedStatus) {
        mutableStatus.tryEmit(status)
    }
}
