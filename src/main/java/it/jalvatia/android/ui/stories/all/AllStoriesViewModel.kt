/*
 * Loads a carousel of story groups for the device's current position and exposes screen state,
 * one-shot actions and pager status as flows. loadStories checks the resource and location, asks
 * CarouselCardRepository for the carousel, keeps its groups in storyGroups and emits Content with
 * the group to open, or Error. The next and previous navigation methods read storyGroups, so they
 * depend on a load having filled it. Volume, close and group changes go out on the actions flow,
 * and the pager status the view reports is sent back out on the pager status flow.
 */
package it.jalvatia.android.ui.stories.all

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.android.gms.maps.model.LatLng
import com.melretec.core.model.StoryResource
import com.melretec.location.data.model.UserLocation
import com.melretec.location.position.LocationHandler

import it.jalvatia.android.addon.contract.model.CarouselOfStoryGroupsData
import it.jalvatia.android.addon.contract.model.CarouselType
import it.jalvatia.android.addon.contract.model.storyGroup.StoryGroup
import it.jalvatia.android.data.model.interfaces.IGenericResource
import it.jalvatia.android.ui.common.repositories.coroutines.CarouselCardRepository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class AllStoriesViewModel(
    private val carouselCardRepository: CarouselCardRepository,
    private val locationHandler: LocationHandler,
    private val dispatcher: CoroutineDispatcher
) : ViewModel()
{

    enum class PagerStatus {
        PAGE_SELECTED,
        SETTLING_OR_IDLE
    }

    sealed class ViewModelAction {
        data class ChangeStoryGroup(val position: Int) : ViewModelAction()
        data class ChangeVolume(val volume: Float) : ViewModelAction()
        object CloseAction : ViewModelAction()
    }

    sealed class ContentState {
        data class Content(
            val listOfStoryGroup: List<StoryGroup>,
            val storyGroupPositionToOpen: Int
        ) : ContentState()
        object Loading : ContentState()
        object Error : ContentState()
    }

    /**
     * Set by the first changeVolume call and never reset here, so it reports whether the volume
     * was changed at any point during this view model's life.
     */
    private var volumeChanged = false
    /**
     * Each invoke asks locationHandler again, so the position is read when a load starts, not when
     * the view model is built.
     */
    private val currentLocation: () -> LatLng? = { getCurrentLatLng() }
    private val contentState = MutableStateFlow<ContentState>(ContentState.Loading)

    private val contentStateFlow: StateFlow<ContentState> = contentState
    /**
     * With no replay or buffer, an emit that happens while nothing is collecting is dropped, so
     * actions sent before the view subscribes are lost.
     */
    private val actions = MutableSharedFlow<ViewModelAction>()
    private val actionsFlow: SharedFlow<ViewModelAction> = actions

    private val pagerStatus = MutableSharedFlow<PagerStatus>()
    private val pagerStatusFlow: SharedFlow<PagerStatus> = pagerStatus

    /**
     * Content carries this same list instance, so a later load that clears and refills it also
     * changes what an earlier Content points to.
     */
    private val storyGroups: MutableList<StoryGroup> = mutableListOf()

    // Falls back to the first group when no group has the given id.
    private fun findStoryGroupIndex(id: String?): Int {
        // When several groups share an id, the first one wins.
        val storyGroupWithId = storyGroups.firstOrNull { it.id == id } ?: return 0

        return storyGroups.indexOf(storyGroupWithId)
    }

    private fun getCurrentLatLng(): LatLng? {
        val lastLocation: UserLocation? = locationHandler.getCurrentLocation()
        if (lastLocation == null) return null

        return LatLng(lastLocation.latitude, lastLocation.longitude)
    }

    fun changeVolume(volume: Float) {
        volumeChanged = true
        viewModelScope.launch {
            actions.emit(ViewModelAction.ChangeVolume(volume))
        }
    }

    fun closeActivity() {
        viewModelScope.launch {
            actions.emit(ViewModelAction.CloseAction)
        }
    }

    fun getActionsFlow(): SharedFlow<ViewModelAction> = actionsFlow

    fun getContentStateFlow(): StateFlow<ContentState> = contentStateFlow

    fun getPagerStatusFlow(): SharedFlow<PagerStatus> = pagerStatusFlow

    fun isVolumeChanged(): Boolean = volumeChanged

    private fun changeStoryGroup(position: Int) {
        viewModelScope.launch {
            actions.emit(ViewModelAction.ChangeStoryGroup(position))
        }
    }

    fun goToNextStoryGroup(position: Int) {
        // With 3 groups, position 2 closes the screen and position 1 moves to 2.
        if (position + 1 == storyGroups.size) closeActivity()
        else changeStoryGroup(position + 1)
    }

    fun goToPreviousStoryGroup(position: Int) {
        // Positions 0 and 1 both go to 0, and position 3 goes to 2.
        if (position - 1 <= 0) changeStoryGroup(0)
        else changeStoryGroup(position - 1)
    }

    fun loadStories(action: StoryResource?, storyGroupId: String?) {
        viewModelScope.launch {
            try {
                // A null action throws here, and the outer catch turns that into Error.
                val storiesUrl = requireNotNull(action)
                val latLng = currentLocation.invoke()

                // Validate them
                if (storiesUrl.resourceId < 1 || latLng == null) {
                    contentState.emit(ContentState.Error)
                    return@launch
                }

                val flow: Flow<List<IGenericResource>> = carouselCardRepository.loadCarousel(
                    null,
                    storiesUrl,
                    latLng,
                    CarouselType.STORE_STORY,
                    null
                )

                // flowOn runs the repository's upstream work on the injected dispatcher. If it
                // fails, catch emits Error and ends the flow with no value, so firstOrNull gives
                // null. The later Error emit then changes nothing, because a StateFlow ignores a
                // value equal to its current one.
                val carouselData = flow
                    .flowOn(dispatcher)
                    .catch {
                        contentState.emit(ContentState.Error)
                    }
                    .map { it.firstOrNull() as? CarouselOfStoryGroupsData }
                    .firstOrNull()

                if (carouselData != null) {
                    storyGroups.clear()
                    storyGroups.addAll(carouselData.storyGroups)
                    if (storyGroups.isEmpty()) contentState.emit(ContentState.Error)
                    else {
                        // When storyGroupId is null or unknown, the view opens at the first group.
                        val position = findStoryGroupIndex(storyGroupId)
                        contentState.emit(ContentState.Content(storyGroups, position))
                    }
                } else contentState.emit(ContentState.Error)
            } catch (e: Throwable) {
                contentState.emit(ContentState.Error)
            }
        }
    }

    /**
     * Emits on a separate coroutine, so callers don't wait for collectors.
     */
    fun updateStatusViewPager(statusViewPager: PagerStatus) {
        viewModelScope.launch {
            pagerStatus.emit(statusViewPager)
        }
    }
}
