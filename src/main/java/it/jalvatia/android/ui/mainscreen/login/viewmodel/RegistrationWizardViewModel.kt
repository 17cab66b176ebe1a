/*
 * Drives a three-step registration wizard (LOGIN, FORM, PREFERENCES), records each step on a
 * RegistrationSession, and tells the view what to do by emitting ActivityStatus events on
 * uiEvents. submitStep is the main entry: a LOGIN submission only stores the user and moves to
 * FORM, while later steps go through sendData, which posts the user to the API and, on success,
 * passes the step to navigateToStep and then to handleStep to pick the next step or finish.
 * currentStep and currentUser are the state shared by these paths: showStep writes currentStep and
 * back navigation reads it. Failures from any path end in reportError, which turns them into error
 * events.
 */
package it.jalvatia.android.ui.mainscreen.login.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melretec.core.sftracker.ExitMethod
import com.melretec.networking.ApiOrchestrator
import com.melretec.networkingcore.exception.ApiException
import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.dvc.SfTrackerHolder
import com.melretec.sftracker.dvc.registration.RegistrationCompletedEvent
import com.melretec.sftracker.dvc.registration.RegistrationOfflineEvent
import com.melretec.sftracker.dvc.registration.RegistrationSession
import com.melretec.sftracker.dvc.registration.RegistrationStartEvent
import it.jalvatia.android.data.local.preference.PushPreferences
import it.jalvatia.android.data.model.identities.DCUser
import it.jalvatia.android.data.model.identities.UserAction
import it.jalvatia.android.data.remote.RemoteWsUtils
import it.jalvatia.android.data.remote.UserAgentProvider
import it.jalvatia.android.session.SessionMapper
import it.jalvatia.android.sftracker.SessionTracker
import it.jalvatia.android.sftracker.SfTracker
import it.jalvatia.android.ui.drawer.push.contract.PushContract
import it.jalvatia.android.ui.mainscreen.login.ErrorDisplayType
import it.jalvatia.android.ui.mainscreen.login.LoginStep
import it.jalvatia.android.utils.NetworkUtils
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Coordinates the login wizard flow using coroutines and a ViewModel lifecycle.
 *
 * It exposes UI events through a shared flow.
 */
class RegistrationWizardViewModel(
    private val apiOrchestration: ApiOrchestrator = UserAgentProvider.apiOrchestrator(),
    private val online: () -> Boolean = { NetworkUtils.isNetworkAvailable() },
    private val setRegistrationComplete: () -> Unit = { PushPreferences.clearAuthPreferences() },
    private val incrementWizardFacebookCount: () -> Unit = { PushPreferences.incrementWizardFacebookCount() },
    private val tracker: BaseTracker = SfTrackerHolder.getTracker(),
    private val session: RegistrationSession = RegistrationSession.get(tracker) { previousPayload, _ ->
        setTrackingName(previousPayload.trackingName())
        // The block given to get copies the tracking name and group from previousPayload through
        // setTrackingName and setGroup, and ignores its second parameter.
        setGroup(previousPayload.group())
    },
    private val skipForm: Boolean = PushContract.instance().isSkipForm(),
    private val wsUtils: RemoteWsUtils = RemoteWsUtils,
    private var currentStep: LoginStep? = null
) : ViewModel(), SfTracker {

    // onPause, onExit and stop all delegate to this wrapper around the same session.
    private val sessionTracker = SessionTracker(session)

    var currentUser: DCUser? = null

    // With no replay and no extra buffer, an event emitted while nothing collects uiEvents is
    // lost, so the view must collect before steps are shown.
    private val mutableEvents = MutableSharedFlow<ActivityStatus>()
    val uiEvents: SharedFlow<ActivityStatus> = mutableEvents.asSharedFlow()

    /**
     * Error reported when the device has no network connection.
     */
    class NetworkUnavailableException : Exception()

    /**
     * Initializes the first wizard step if it has not been configured.
     */
    fun initializeStep() {
        // Because showStep sets currentStep, calling this again after the first step is shown
        // leaves the current step unchanged.
        if (currentStep == null) showStep(LoginStep.LOGIN)
    }

    /**
     * Tracks the registration start event.
     */
    fun trackRegistrationStart() {
        tracker.track(RegistrationStartEvent)
    }

    /**
     * Handles completion of a step and dispatches the submission to the API when needed.
     */
    fun submitStep(user: DCUser, step: LoginStep) {
        // Only non-LOGIN steps call the API; a LOGIN submission just keeps the user and advances
        // locally.
        when (step) {
            LoginStep.LOGIN -> {
                currentUser = user
                handleStep(step)
            }
            else -> sendData(user, step)
        }
    }

    /**
     * Emits the stopped event to the view.
     */
    fun notifyStopped() {
        viewModelScope.launch {
            mutableEvents.emit(ActivityStatus.HideLoading)
        }
    }

    /**
     * Routes back navigation within the wizard and emits the required UI event.
     */
    fun onBackPressed() {
        // A null step counts as LOGIN, so back before initializeStep closes the wizard; otherwise
        // each step returns to the one before it.
        when (currentStep ?: LoginStep.LOGIN) {
            LoginStep.LOGIN -> {
                viewModelScope.launch {
                    // The session tracker is paused before Close is emitted.
                    onPause()
                    mutableEvents.emit(ActivityStatus.Close)
                }
            }
            LoginStep.FORM -> showStep(LoginStep.LOGIN)
            LoginStep.PREFERENCES -> showStep(LoginStep.FORM)
        }
    }

    /**
     * Handles "up" navigation independent from the behavior of system back.
     */
    fun onUpPressed() {
        // Unlike back from LOGIN, this marks the session as going back instead of pausing it, and
        // closes from any step.
        session.back()
        viewModelScope.launch {
            mutableEvents.emit(ActivityStatus.Close)
        }
    }

    /**
     * Opens the form step.
     */
    fun openForm() {
        showStep(LoginStep.FORM)
    }

    /**
     * Surfaces an error to the UI, optionally tearing down the wizard in case of failure.
     */
    fun reportError(error: Throwable, finishActivity: Boolean, typeErrorMessage: ErrorDisplayType) {
        viewModelScope.launch {
            when (error) {
                is NetworkUnavailableException -> {
                    Timber.d("Facebook Login - Device is offline")
                    // The offline case ignores finishActivity and typeErrorMessage and never
                    // cancels the session.
                    mutableEvents.emit(ActivityStatus.ShowError())
                    tracker.track(RegistrationOfflineEvent)
                }
                is ApiException -> {
                    when (error.code) {
                        // Any 400 is shown as EmailError whatever finishActivity is; other codes
                        // and other throwables fall through to showError.
                        400 -> {
                            Timber.d("400 - Facebook Login - Email already exists!!!")
                            mutableEvents.emit(ActivityStatus.EmailError)
                        }
                        else -> showError(error, finishActivity, typeErrorMessage)
                    }
                }
                else -> showError(error, finishActivity, typeErrorMessage)
            }
        }
    }

    private fun handleStep(step: LoginStep) {
        when (step) {
            LoginStep.LOGIN -> showStep(LoginStep.FORM)
            LoginStep.FORM -> {
                // With skipForm true the PREFERENCES step is shown; with it false registration
                // finishes at once with empty category lists.
                if (skipForm) showStep(LoginStep.PREFERENCES) else finishRegistration()
            }
            LoginStep.PREFERENCES -> {
                // If no user is stored, a default DCUser supplies the category preferences.
                val user = currentUser ?: DCUser()
                finishRegistration(wsUtils.categoryIds(user.categoryPreferences),
                        wsUtils.categoryNames(user.categoryPreferences))
            }
        }
    }

    private fun finishRegistration(categoryIds: List<Int> = emptyList(),
                                   categoryNames: List<String> = emptyList()) {
        val user = currentUser ?: DCUser()
        // completeRegistration does nothing when currentUser is null, but session.setTracking
        // below still runs, using the default user's tracking source.
        completeRegistration(categoryNames)
        session.setTracking(user.trackingSource, categoryIds)
        viewModelScope.launch {
            // Both emits share one coroutine, so RegistrationCompleted, sent only when a user
            // exists, always arrives before Close.
            if (currentUser != null) mutableEvents.emit(ActivityStatus.RegistrationCompleted)
            mutableEvents.emit(ActivityStatus.Close)
        }
    }

    private fun navigateToStep(step: LoginStep) {
        if (step == LoginStep.FORM) {
            // Runs only when the FORM step is passed in; with no stored user the safe call skips
            // it.
            currentUser?.actionType = UserAction.LOGIN
        }
        // The finished step is ended on the session before handleStep may open the next one
        // through showStep.
        session.endStep()
        handleStep(step)
    }

    /**
     * Tracks the completed registration with the user data and marks the registration as complete.
     */
    private fun completeRegistration(categoryNames: List<String>) {
        currentUser?.let {
            tracker.track(
                    RegistrationCompletedEvent(
                        it.ageMin,
                        it.ageMax,
                        it.gender,
                        it.name,
                        categoryNames
                    ))

            setRegistrationComplete()
        }
    }

    private fun showStep(step: LoginStep) {
        // currentStep is set right away, before the event is emitted, so onBackPressed sees the
        // new step even if the view has not yet received it.
        currentStep = step
        session.showStep(step.trackingName())
        viewModelScope.launch {
            mutableEvents.emit(ActivityStatus.ShowStep(step))
        }
    }

    private fun sendData(user: DCUser, step: LoginStep) {
        viewModelScope.launch {
            // Loading is shown before the connectivity check, so the offline path also shows it
            // first; only notifyStopped emits HideLoading.
            mutableEvents.emit(ActivityStatus.ShowLoading)

            if (online()) {
                val result = runCatching {
                    apiOrchestration.sendRegistration(SessionMapper.toRequest(user))
                }

                // Every failure is reported with finishActivity true, so unless it is offline or a
                // 400 it cancels the session through showError.
                result.exceptionOrNull()?.let { reportError(it, true, ErrorDisplayType.TOAST) }

                // currentUser is replaced only after a successful request, so a failed send keeps
                // the previous user.
                if (result.isSuccess) {
                    currentUser = user
                    navigateToStep(step)
                }
            } else reportError(NetworkUnavailableException(), true, ErrorDisplayType.TOAST)
        }
    }

    private fun showError(error: Throwable, finishActivity: Boolean, type: ErrorDisplayType) {
        viewModelScope.launch {
            if (finishActivity) {
                // With finishActivity set, the session is cancelled and a generic error without a
                // message is shown, and the display type is not used.
                session.cancel()
                mutableEvents.emit(ActivityStatus.ShowError())
            } else {
                when (type) {
                    // DIALOG sends the throwable's message in ShowError and TOAST sends it in
                    // FormError; either message can be null.
                    ErrorDisplayType.DIALOG -> mutableEvents.emit(ActivityStatus.ShowError(error.message))
                    ErrorDisplayType.TOAST -> mutableEvents.emit(ActivityStatus.FormError(error.message))
                }
            }
        }
    }

    fun incrementFacebookCount() {
        // Forwards to the injected counter, which by default increments a preference value.
        incrementWizardFacebookCount()
    }

    // Pausing, exiting and stopping are all forwarded to sessionTracker; onBackPressed also calls
    // onPause before closing.
    override fun onPause() {
        sessionTracker.onPause()
    }

    override fun onExit(origin: ExitMethod) {
        sessionTracker.onExit(origin)
    }

    override fun stop() {
        sessionTracker.stop()
    }
}
