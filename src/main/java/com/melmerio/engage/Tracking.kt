package com.melmerio.engage

import android.content.Context
import android.content.SharedPreferences
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.melmerio.sdk.model.AnalyticsSessionEventType
import com.melmerio.sdk.model.ExtrasConfiguration
import com.melmerio.sdk.trackinglayer.entity.TLEventType
import com.melmerio.sdk.trackinglayer.entity.TLNotificationEventType
import com.melmerio.sdk.trackinglayer.entity.TLVendorType
import com.melmerio.sdk.trackinglayer.entity.TrackingEvent
import com.melmerio.streamfully.StreamFullyClient
import com.melmerio.streamfully.User
import com.melmerio.streamfully.internal.migration.OldSfAnalyticsEventsSender
import com.melmerio.streamfully.internal.worker.FlushInBackgroundWorker
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.parameter.parametersOf
import sdk.SdkInitializer

/** The app as the SDK's events name it. */
class AppInfo(private val store: ConfigurationStore) {
    fun appId(): String = store.appId ?: ""
}

/** Builds the tracking layer's notification events. */
interface NotificationTracker

internal class TrackingEventBuilder(
    val appInfo: AppInfo,
    val installationStore: InstallationStore,
) : NotificationTracker {
    fun cid(): String = installationStore.installation?.cid ?: ""

    fun buildEvent(
        eventType: TLNotificationEventType,
        pushId: String,
        geoId: String,
        geoSource: String,
        serverMessageId: String?,
        vendorType: TLVendorType,
        pushName: String?,
    ): TrackingEvent {
        val params = mutableMapOf(
            "type" to eventType.value, "push_id" to pushId, "geo_id" to geoId, "geo_source" to geoSource,
            "vendor" to vendorType.value, "appid" to appInfo.appId(), "cid" to cid(),
        )
        serverMessageId?.let { params["server_message_id"] = it }
        pushName?.let { params["push_name"] = it }
        return TrackingEvent(TLEventType.NOTIFICATION.eventName, params, System.currentTimeMillis())
    }
}

/** The device's location opt-in as the tracking layer reports it. */
class LocationState(val optIn: String)

class LocationStore(private val context: Context) {
    fun current() = LocationState(if (ApplicationPermissionHandlerImpl.isLocationGranted(context)) "1" else "0")
}

internal class OptinStateComponents(val locationStore: LocationStore, val trackingEventBuilder: NotificationTracker)

/** The tracking layer's on/off switch, in the SDK's preferences. */
class TrackingLayerPreferences(private val prefs: () -> SharedPreferences) {
    fun setEnabled(enabled: Boolean) = prefs().edit().putBoolean("tracking_layer_enabled", enabled).apply()
    fun isEnabled() = prefs().getBoolean("tracking_layer_enabled", false)
}

class TrackingLayerDataSource(val preferences: TrackingLayerPreferences)

class TrackingLayerRepository(val dataSource: TrackingLayerDataSource)

/** The tracking layer: its extras from the configuration and its switch. */
class TrackingLayer(private val store: ConfigurationStore, val repository: TrackingLayerRepository) {
    val config = MutableStateFlow<ExtrasConfiguration?>(null)

    fun loadConfiguration() {
        if (config.value == null) config.value = store.configuration()?.extras
    }

    fun refreshConfiguration() {
        config.value = store.configuration()?.extras
    }
}

/**
 * Hands the SDK's events to StreamFully: while the tracking layer is enabled each event goes to the
 * app's StreamFully client (stored in Room with the app's header), and the end of a session asks
 * for a flush in the background. Starting it starts StreamFully: the migration of old SFAnalytics
 * events and the app's client.
 */
internal class SessionStreamer(
    private val context: Context,
    private val trackingLayer: TrackingLayer,
    private val appInfo: AppInfo,
    private val installationStore: InstallationStore,
    private val logger: Logger,
) {
    /** Events are handed over in order, off the caller's thread (Room refuses the main thread). */
    private val storing = Executors.newSingleThreadExecutor()

    private val client: StreamFullyClient

    init {
        SdkInitializer.initialize(context)
        SdkInitializer.koin.get<OldSfAnalyticsEventsSender>().start { producer -> SdkInitializer.koin.get { parametersOf(producer) } }
        client = SdkInitializer.koin.get { parametersOf(appInfo.appId()) }
    }

    fun emit(event: TrackingEvent) {
        if (!trackingLayer.repository.dataSource.preferences.isEnabled()) {
            logger.debug("tracking layer disabled: ${event.name} not stored")
            return
        }
        storing.execute {
            client.user = User(installationStore.installation?.cid ?: "")
            client.process(event)
            logger.debug("event ${event.name} stored")
        }
    }

    operator fun invoke(type: AnalyticsSessionEventType) {
        emit(TrackingEvent(type.eventName, mapOf("appid" to appInfo.appId()), System.currentTimeMillis()))
        if (type == AnalyticsSessionEventType.SESSION_END) storing.execute {
            WorkManager.getInstance(context).enqueueUniqueWork(
                "flushInBackground", ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<FlushInBackgroundWorker>().setInputData(workDataOf("APP_ID" to appInfo.appId())).build()
            )
        }
    }
}
