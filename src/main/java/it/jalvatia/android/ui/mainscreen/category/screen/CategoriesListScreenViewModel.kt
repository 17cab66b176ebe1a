/*
 * Holds the category list screen's state and loads categories only while both the connection flow
 * and the engine-completion flow report true; otherwise it shows a disconnected empty state.
 * fetchContent keeps a single collecting job, and each combined emission either reloads on the
 * injected dispatcher or switches state. Session lifecycle calls go to a SessionTracker over the
 * same session that handleExitMethod notifies directly.
 */
package it.jalvatia.android.ui.mainscreen.category.screen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.dvc.categorieslist.CategoriesListSession
import com.melretec.sftracker.dvc.search.SearchEvent
import com.melretec.sftracker.dvc.session.identifiers.AppClosed
import com.melretec.sftracker.dvc.session.identifiers.BackButton
import com.melretec.sftracker.dvc.session.identifiers.HomeButton
import com.melretec.sftracker.dvc.session.identifiers.SearchIdentifier
import com.melretec.sftracker.dvc.session.identifiers.SessionIdentifiers
import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.session.CategoriesRepository
import it.jalvatia.android.sftracker.SessionTracker
import it.jalvatia.android.sftracker.SfTracker
import it.jalvatia.android.utils.bus.ConnectionEventBus
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CategoriesListScreenViewModel(
    private val categoriesRepository: CategoriesRepository,
    private val connectionEventBus: ConnectionEventBus,
    private val observeApiEngineComplete: Flow<Boolean>,
    private val sfTracker: BaseTracker,
    private val session: CategoriesListSession,
    private val dispatcher: CoroutineDispatcher
) : ViewModel() , SfTracker {

    /**
     * Wraps the same session instance that handleExitMethod calls, so both paths act on one
     * session.
     */
    private val tracker = SessionTracker(session)

    sealed class ViewState {
        data object Loading : ViewState()
        data object EmptyStateDisconnected : ViewState()
        data object EmptyStateError : ViewState()
        data class Content(val list: List<Category>) : ViewState()
    }

    /**
     * The state is Loading until the first fetch produces a result, even before fetchContent is
     * called.
     */
    private val mutableState = MutableStateFlow<ViewState>(ViewState.Loading)
    val uiState: StateFlow<ViewState> = mutableState.asStateFlow()

    private var fetchJob: Job? = null

    fun fetchContent() {
        // Cancelling the previous job first leaves a single collector, so repeated calls never
        // have two collections writing to the same state.
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {

            // Loading stays visible until both flows have emitted at least once, because combine
            // only starts emitting after that.
            mutableState.emit(ViewState.Loading)

            // Any change from either flow re-runs the block. For example, connected going false
            // while the engine is complete gives EmptyStateDisconnected, and going back to true
            // reloads from the repository.
            connectionEventBus.observeConnectionState().combine(observeApiEngineComplete, ::Pair)
                .collect { (isConnected, isEngineComplete) ->

                    if (isConnected && isEngineComplete) {
                        // Only the repository read and its filtering move to dispatcher;
                        // collection itself stays in viewModelScope.
                        withContext(dispatcher) {
                            try {
                                // Only enabled categories that are not plain links are listed
                                val categories = categoriesRepository.getCategories().filter {
                                    it.isEnabled() && it.getMode() != Category.Mode.MODE_LINK
                                }
                                mutableState.emit(ViewState.Content(categories))
                            } catch (throwable: Throwable) {
                                // A failing read becomes EmptyStateError instead of ending the
                                // collection, so a later connection change can retry.
                                mutableState.emit(ViewState.EmptyStateError)
                            }
                        }
                    } else {
                        mutableState.emit(ViewState.EmptyStateDisconnected)
                    }
                }
        }
    }

    fun trackSearch() {
        sfTracker.track(SearchEvent(SearchIdentifier))
    }

    override fun onCleared() {
        super.onCleared()
        fetchJob?.cancel()
    }

    override fun onExit(origin: ExitMethod) {
        tracker.onExit(origin)
    }

    override fun onSessionStart() {
        tracker.onSessionStart()
    }

    override fun stop() {
        tracker.stop()
    }

    fun handleExitMethod(exitMethodFromShared: ExitMethod) {
        // Any exit method outside these five is ignored and reaches no session callback.
        when (exitMethodFromShared) {
            BackButton -> session.onBackButtonExit()
            HomeButton -> session.onHomeButtonExit()
            AppClosed -> session.onAppClosedExit()
            SearchIdentifier -> session.onSearchExit()
            SessionIdentifiers -> session.onIdentifierExit()
            else -> {}
        }
    }
}
