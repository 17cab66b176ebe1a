/*
 * Commands from the wizard's view model to its screen. The objects carry no data; ShowError and
 * FormError carry an optional message, and ShowStep carries the step to show.
 */
package it.jalvatia.android.ui.mainscreen.login.viewmodel

import it.jalvatia.android.ui.mainscreen.login.LoginStep

/** What the registration wizard's view model asks its screen to show. */
sealed class ActivityStatus {
    object ShowLoading : ActivityStatus()
    object HideLoading : ActivityStatus()
    object Close : ActivityStatus()
    object EmailError : ActivityStatus()
    object RegistrationCompleted : ActivityStatus()
    class ShowError(val message: String? = null) : ActivityStatus()
    class FormError(val message: String?) : ActivityStatus()
    class ShowStep(val step: LoginStep) : ActivityStatus()
}
