/*
 * Relays home-screen UI events between screens as coroutine flows, and forwards calls to the
 * ghost-over contract, the sequential event bus and two discovery controllers. Each notify method
 * emits inside viewModelScope, so callers need not suspend. The shared flows have no replay, so an
 * event emitted while nothing collects is dropped. Discovery status is combined with the active
 * tab, and the exit method is both broadcast and kept as the last value.
 */
package it.jalvatia.android.ui.mainscreen.home.viewmodel

import android.app.Activity
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melretec.ads_contract.ghostover.GhostOverContract
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.dvc.session.identifiers.SessionIdentifiers
import it.jalvatia.android.data.model.HomeTabType
import it.jalvatia.android.session.coroutines.SequentialEventBus
import it.jalvatia.android.ui.common.customviews.discovery.controller.DiscoveryController
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class SharedViewModel(
    private val sequentialEventBus: SequentialEventBus,
    private val ghostOverContract: GhostOverContract,
    private val categoryTabBarDiscoveryController: DiscoveryController,
    private val shoppingListDiscoveryController: DiscoveryController
) : ViewModel() {

    // region PRIVATE FIELDS

    private val discoveryStatusFlow = MutableSharedFlow<DiscoveryStatus>()
    /**
     * Starts at HIGHLIGHT, so the combined discovery flow can emit as soon as the first status
     * arrives.
     */
    private val activeTabFlow = MutableStateFlow(HomeTabType.HIGHLIGHT)
    private val searchClickFlow = MutableSharedFlow<Unit>()
    private val exitMethodFlow = MutableSharedFlow<ExitMethod>()

    // endregion

    // region PUBLIC FIELDS

    val searchClickEvents: SharedFlow<Unit> = searchClickFlow
    val exitMethodEvents: SharedFlow<ExitMethod> = exitMethodFlow
    /**
     * Keeps the last exit method passed to setExitMethod until resetExitMethod restores the
     * default.
     */
    var exitMethod: ExitMethod = SessionIdentifiers.defaultExitMethod
        private set

    // endregion

    // region PUBLIC METHODS

    fun getGhostOverView() = ghostOverContract.view()

    fun initGhostOver(activity: Activity) {
        viewModelScope.launch {
            ghostOverContract.initialize(activity)
        }
    }

    fun notifyActiveTab(activeTab: HomeTabType) {
        viewModelScope.launch {
            activeTabFlow.emit(activeTab)
        }
    }

    fun notifyDiscoveryStatus(discoveryStatus: DiscoveryStatus) {
        viewModelScope.launch {
            discoveryStatusFlow.emit(discoveryStatus)
        }
    }

    fun notifyGhostOverUserTap() {
        viewModelScope.launch {
            ghostOverContract.onUserTap()
        }
    }

    fun notifySearchClick() {
        viewModelScope.launch {
            searchClickFlow.emit(Unit)
        }
    }

    fun observeDiscoveryStatus(): Flow<DiscoveryStatus> {
        // combine emits only after both flows have a value, then on each change of either.
        // distinctUntilChanged drops a status equal to the previous one. For example, tab CATEGORY
        // with NeedToShowShoppingListDiscovery yields Idle, and switching back to HIGHLIGHT
        // re-emits the stored status.
        return activeTabFlow.combine(discoveryStatusFlow.distinctUntilChanged()) { activeTab, discoveryStatus ->
            when (activeTab) {
                HomeTabType.HIGHLIGHT -> discoveryStatus
                HomeTabType.CATEGORY -> DiscoveryStatus.Idle
            }
        }
    }

    fun observeSessionFirst(): Flow<Boolean> = sequentialEventBus.sessionFirst()

    fun observeSessionSecond(): Flow<Boolean> = sequentialEventBus.sessionSecond()

    fun observeSessionThird(): Flow<Boolean> = sequentialEventBus.sessionThird()

    fun stopCategoryTabBarDiscovery() {
        categoryTabBarDiscoveryController.stop()
    }

    fun stopShoppingListDiscovery() {
        shoppingListDiscoveryController.stop()
    }

    fun resetExitMethod() {
        exitMethod = SessionIdentifiers.defaultExitMethod
    }

    fun setExitMethod(exit: ExitMethod) {
        viewModelScope.launch {
            exitMethodFlow.emit(exit)
        }
        // Set outside the coroutine, so readers see the new value before collectors of
        // exitMethodEvents receive it.
        exitMethod = exit
    }

    // endregion

    // region DATA CLASSES

    sealed class DiscoveryStatus {
        object Hidden : DiscoveryStatus()
        object Idle : DiscoveryStatus()
        /**
         * Data class equality compares the view, so a status with a different view passes
         * distinctUntilChanged.
         */
        data class NeedToShowShoppingListDiscovery(val view: View) : DiscoveryStatus()
        data class NeedToShowCategoryTabBarDiscovery(val view: View) : DiscoveryStatus()
    }

    // endregion
}
