/*
 * Drives an onboarding screen with two steps: ONE for preferred retailers and TWO for push
 * permission. The starting step is chosen by a remote config flag. Step, loading, push-loading and
 * dialog visibility are exposed as StateFlows. The navigation action is kept in Compose
 * MutableState and read through getNavigationState. The UI reports clicks and the permission
 * result here. Each action sends a tracker event, saves choices in AskPermissionRepository and
 * picks the next navigation action. syncPreferredRetailer runs the push use case and then marks
 * the step completed.
 */
package it.jalvatia.android.ui.splashsequantial.chooseretailers.ui.choose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.base.session.SessionIdentifier
import com.melretec.sftracker.dvc.onboarding.OnboardingCta
import com.melretec.sftracker.dvc.onboarding.OnboardingCtaEvent
import com.melretec.sftracker.dvc.onboarding.OnboardingShownEvent
import com.melretec.sftracker.dvc.session.identifiers.DefaultIdentifier
import com.melretec.sftracker.dvc.session.identifiers.NoIdentifier
import com.melretec.sftracker.dvc.session.identifiers.RetailerStepIdentifier
import com.melretec.sftracker.dvc.userpermission.PermissionSource
import com.melretec.sftracker.dvc.userpermission.PushPermissionAction
import com.melretec.sftracker.dvc.userpermission.PushPermissionEvent
import it.jalvatia.android.ui.preferredretailers.usecases.interfaces.EnablePushPreferredRetailersUseCase
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.repository.AskPermissionRepository
import it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.usecase.AskPermissionNotificationUseCase
import it.jalvatia.android.utils.remoteconfig.ShowOnboardingRetailersRemoteConfigData
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OnboardingPreferredRetailerScreenViewModel(
    private val askPermissionNotificationUseCase: AskPermissionNotificationUseCase,
    private val askPermissionRepository: AskPermissionRepository,
    private val enablePushPreferredRetailersUseCase: EnablePushPreferredRetailersUseCase,
    private val showOnboardingRetailersRemoteConfigData: ShowOnboardingRetailersRemoteConfigData,
    private val sfTracker: BaseTracker
) : ViewModel() {

    /**
     * The initializer calls determineInitialStep, which reads only the constructor parameter. It
     * is therefore available before the other fields are set.
     */
    private val _step = MutableStateFlow<Step>(determineInitialStep())
    val stepFlow = _step.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val loadingFlow = _isLoading.asStateFlow()

    private val _isPushLoading = MutableStateFlow(false)
    val pushLoadingFlow = _isPushLoading.asStateFlow()

    private val _showPermissionDialog = MutableStateFlow(false)
    val permissionDialogFlow = _showPermissionDialog.asStateFlow()

    /**
     * Compose state rather than a flow, so a composable that reads getNavigationState recomposes
     * when it changes.
     */
    private val navigationState: MutableState<NavigationAction> = mutableStateOf(
        NavigationAction.NOTHING
    )

    private fun determineInitialStep(): Step = if (showOnboardingRetailersRemoteConfigData.isEnabled()) {
        Step.ONE
    } else {
        Step.TWO
    }

    /**
     * Tracker identifier for the current step: ONE maps to RetailerStepIdentifier and TWO maps to
     * DefaultIdentifier.
     */
    private fun getSessionIdentifier(): SessionIdentifier = when (_step.value) {
        Step.ONE -> RetailerStepIdentifier
        Step.TWO -> DefaultIdentifier
    }

    private fun setNavigationState(navigationAction: NavigationAction) {
        navigationState.value = navigationAction
    }

    private fun trackOnboardingShown() {
        sfTracker.track(OnboardingShownEvent(NoIdentifier))
    }

    /**
     * Sends the tracking event before saving the permission. The ONBOARDING source is fixed for
     * every call.
     */
    private fun updatePushPermission(action: PushPermissionAction, isEnabled: Boolean) {
        sfTracker.track(PushPermissionEvent(action, PermissionSource.ONBOARDING))
        askPermissionRepository.savePushPermission(isEnabled)
    }

    /**
     * Checked in priority order. The dialog is considered only when the permission cannot be
     * asked, and COMPLETE is used only when neither applies.
     */
    fun onContinueClicked() {
        sfTracker.track(OnboardingCtaEvent(getSessionIdentifier(), OnboardingCta.CONTINUE))
        if (askPermissionNotificationUseCase.canAskPermission()) {
            setNavigationState(NavigationAction.ASK_PERMISSION)
        } else if (askPermissionNotificationUseCase.shouldShowDialog()) {
            _showPermissionDialog.value = true
            trackOnboardingShown()
        } else {
            setNavigationState(NavigationAction.COMPLETE)
        }
    }

    /**
     * Any CTA hides the dialog and leaves the navigation state unchanged.
     */
    fun onCtaClicked(ctaAction: OnboardingCta) {
        sfTracker.track(OnboardingCtaEvent(NoIdentifier, ctaAction))
        _showPermissionDialog.value = false
    }

    fun getNavigationState(): NavigationAction = navigationState.value

    /**
     * On step TWO, closing saves a skipped (false) permission. On step ONE it moves to TWO when
     * the permission can be asked, or otherwise completes without saving any permission.
     */
    fun onCloseClicked() {
        sfTracker.track(OnboardingCtaEvent(getSessionIdentifier(), OnboardingCta.CLOSE))
        if (_step.value == Step.TWO) {
            updatePushPermission(PushPermissionAction.PUSH_SKIP, false)
            setNavigationState(NavigationAction.COMPLETE)
        } else if (askPermissionNotificationUseCase.canAskPermission()) {
            _step.value = Step.TWO
            askPermissionRepository.markStepShown()
        } else {
            setNavigationState(NavigationAction.COMPLETE)
        }
    }

    fun onPushPermissionResult(isEnabled: Boolean) {
        if (isEnabled) {
            updatePushPermission(PushPermissionAction.PUSH_ON, true)
        } else {
            updatePushPermission(PushPermissionAction.PUSH_OFF, false)
        }
        // Only the push-loading flag is cleared here; _isLoading is left as it is.
        _isPushLoading.value = false
    }

    /**
     * For example, from ONE this calls markStepShown then markCompleted. From TWO it calls only
     * markCompleted.
     */
    fun proceedToNextStep(from: Step) {
        if (from == Step.ONE) askPermissionRepository.markStepShown()
        askPermissionRepository.markCompleted()
        setNavigationState(NavigationAction.NAVIGATE_TO_NEXT_STEP)
    }

    fun startLoading() {
        _isLoading.value = true
        _isPushLoading.value = true
    }

    fun syncPreferredRetailer() {
        viewModelScope.launch {
            // Awaiting right after async makes this a plain sequential call. The step passed on is
            // the one current when the use case finishes, not when it was launched.
            async { enablePushPreferredRetailersUseCase.execute() }.await()
            proceedToNextStep(_step.value)
        }
    }

    enum class Step {
        ONE,
        TWO
    }

    /**
     * NOTHING is the starting value until one of the handlers above sets another action.
     */
    enum class NavigationAction {
        NOTHING,
        ASK_PERMISSION,
        COMPLETE,
        NAVIGATE_TO_NEXT_STEP
    }
}
