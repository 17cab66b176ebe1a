package it.jalvatia.android.ui.drawer.push.settings

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.base.session.SessionIdentifier
import com.melretec.sftracker.dvc.SfTrackerHolder
import it.jalvatia.android.DCApplication
import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.sftracker.SfTracker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Bitmask-synced resources: the push types are synced only while the app may notify. */
data class BitmaskResourcesState(val enabled: Boolean)

/**
 * The push settings screen: the push types (one bitmask on the server), the categories that send
 * pushes, and the system's notification switch for the app. It is the screen's tracker too.
 */
class PushSettingsViewModel(private val identifier: SessionIdentifier) : ViewModel(), SfTracker {
    private val tracker = SfTrackerHolder.getTracker()
    private var adapterState: List<PushSettingsItem> = emptyList()
    private var bitmask = 0
    private var notificationsEnabled = true
    private var settingsAvailable = false

    private val updates = MutableSharedFlow<List<PushSettingsItem>>(replay = 1)
    val adapterUpdates: Flow<List<PushSettingsItem>> = updates
    private val notificationsDisabled = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val memoSwitch = MutableSharedFlow<PushSettingsItem>(extraBufferCapacity = 1)
    private val syncLock = Mutex()

    /** The screen opened. */
    fun initialize() = tracker.track(TrackerEvent("push_settings", "screen" to identifier.name))

    override fun onSessionStart() = tracker.track(TrackerEvent("push_settings_session", "screen" to identifier.name, "state" to "start"))

    override fun onSessionEnd() = tracker.track(TrackerEvent("push_settings_session", "screen" to identifier.name, "state" to "end"))

    /** With the app's notifications off, the user is asked to turn them on in the system settings. */
    fun load() {
        notificationsEnabled = NotificationManagerCompat.from(DCApplication.getInstance()).areNotificationsEnabled()
        if (!notificationsEnabled && settingsAvailable) notificationsDisabled.tryEmit(Unit)
    }

    /** settingsAvailable: whether the system has a notification settings screen to send the user to. */
    fun updateNotificationsEnabled(settingsAvailable: () -> Boolean) {
        this.settingsAvailable = settingsAvailable()
        notificationsEnabled = NotificationManagerCompat.from(DCApplication.getInstance()).areNotificationsEnabled()
    }

    fun bitmaskResourcesState() = BitmaskResourcesState(notificationsEnabled)

    /** The server's settings as rows: push types, the preferred retailers' switch, the categories with their count, and turning all off. */
    suspend fun loadNotificationSettingsWithCount(): Pair<Int, List<PushSettingsItem>> {
        val settings = PushSettingsRepository.load()
        bitmask = settings["bitmask"].asInt
        val categories = settings.getAsJsonArray("categories").map { it.asJsonObject }
            .map { CategorySettings(Category.from(it), it["enabled"].asBoolean) }
        adapterState = rows(bitmask) + CategoriesCount(categories.count { it.enabled }, categories.size) + categories + DeletePushes
        return bitmask to adapterState
    }

    private fun rows(bitmask: Int): List<PushSettingsItem> = listOf(
        PushTypeSettings(PushType.SHOPPING_ALERT, PushType.SHOPPING_ALERT.isOn(bitmask)),
        PushTypeMemoSettings(PushType.PREFERRED_RETAILERS.isOn(bitmask)),
        PushTypeSettings(PushType.NEW_FLYERS, PushType.NEW_FLYERS.isOn(bitmask))
    )

    fun setAdapterState(state: List<PushSettingsItem>) {
        adapterState = state
    }

    /** The server's bitmask changed: once the list is loaded, its push type rows follow it. */
    fun onBitmaskChanged(bitmask: Int) {
        this.bitmask = bitmask
        if (adapterState.isEmpty()) return
        val types = rows(bitmask)
        updates.tryEmit(types)
        memoSwitch.tryEmit(types[1])
    }

    fun onPushTypeChanged(type: PushType, isEnabled: Boolean) {
        if (isEnabled && !notificationsEnabled && settingsAvailable) notificationsDisabled.tryEmit(Unit)
        bitmask = type.with(bitmask, isEnabled)
        sync(bitmask)
    }

    /** The user confirmed turning all the pushes off. */
    fun onSettingsReturned() = sync(0)

    /** Sends the bitmask after any sync still running, so the latest lands last; a failed send is dropped. */
    private fun sync(value: Int) {
        viewModelScope.launch {
            try {
                syncLock.withLock { PushSettingsRepository.syncBitmask(value) }
            } catch (e: Exception) {
            }
        }
    }

    fun dialogNotificationsDisabled(): Flow<Unit> = notificationsDisabled

    fun preferredRetailerSwitch(): Flow<PushSettingsItem> = memoSwitch
}
