/*
 * Serves the screen that edits one shopping list item, fixed by itemId. It reads the item's image
 * path, saves a new name and price, and emits a navigation event only after the save succeeded.
 * Storage calls run on the IO dispatcher, and every tracking call tags its event with the same
 * item id. The factory passes the id into the constructor, which a no-argument default factory
 * could not do.
 */
package it.jalvatia.android.ui.shoppinglist.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.dvc.SfTrackerHolder
import it.jalvatia.android.sftracker.SfTracker
import it.jalvatia.android.ui.shoppinglist.ShoppingListRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A shopping list cut-out being edited: its picture, its new name and price, and the screen's events. */
class CutOutViewModel(private val itemId: Long) : ViewModel(), SfTracker {

    sealed class UserActionEvent {
        /** The item was saved; payload: its id, to show it in the shopping list. */
        data class NavigateToShoppingList(val payload: Long) : UserActionEvent()
    }

    private val tracker = SfTrackerHolder.getTracker()
    /**
     * emit runs in a coroutine and suspends while the single buffer slot is full and a collector
     * is slow. With no collector at all, the event is lost, since nothing is replayed.
     */
    private val events = MutableSharedFlow<UserActionEvent>(extraBufferCapacity = 1)
    val updateCompletedEvent: Flow<UserActionEvent> = events

    /**
     * An exception while reading storage comes back as a failed Result. A missing item, or one
     * without a picture, gives success with null.
     */
    suspend fun getScreenshotImagePath(): Result<String?> =
        runCatching { withContext(Dispatchers.IO) { ShoppingListRepository.item(itemId)?.imagePath } }

    fun updateItem(name: String, prefix: String) {
        viewModelScope.launch {
            // Both values are trimmed, and prefix is stored as the price. When update returns
            // false because no item has this id, no event is emitted.
            val saved = withContext(Dispatchers.IO) { ShoppingListRepository.update(itemId, name.trim(), prefix.trim()) }
            if (saved) events.emit(UserActionEvent.NavigateToShoppingList(itemId))
        }
    }

    fun trackScreenView(flyerId: Int, hasTag: Boolean, isFromDeviceScreenshot: Boolean) =
        tracker.track(TrackerEvent("cutout_view", "fid" to flyerId, "iid" to itemId, "tag" to hasTag, "ss" to isFromDeviceScreenshot))

    fun trackConfirmClick(flyerId: Int, isFromDeviceScreenshot: Boolean) =
        tracker.track(TrackerEvent("cutout_confirm", "fid" to flyerId, "iid" to itemId, "ss" to isFromDeviceScreenshot))

    fun trackShareClick(flyerId: Int, hasTag: Boolean, isFromDeviceScreenshot: Boolean) =
        tracker.track(TrackerEvent("cutout_share", "fid" to flyerId, "iid" to itemId, "tag" to hasTag, "ss" to isFromDeviceScreenshot))

    fun trackCloseClick() = tracker.track(TrackerEvent("cutout_close", "iid" to itemId))
}

class CutOutViewModelFactory(private val itemId: Long) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = CutOutViewModel(itemId) as T
}
