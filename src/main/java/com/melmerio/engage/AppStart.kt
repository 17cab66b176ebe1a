package com.melmerio.engage

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.melmerio.sdk.internal.utils.EngageLifecycleObserver
import com.melmerio.sdk.model.DeviceNetworkInfo
import com.melmerio.sdk.optout.PendingOptOutResolver
import io.radar.sdk.Radar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

enum class AppState { FOREGROUND, BACKGROUND }

class AppBackgroundForegroundRepository {
    @Volatile
    var appState = AppState.BACKGROUND
}

interface ApplicationPermissionHandler {
    fun isLocationPermissionGranted(): Boolean
}

/** The app's permissions as the SDK last saw them, kept in the SDK's preferences. */
class ApplicationPermissionHandlerImpl(private val context: Context) : ApplicationPermissionHandler {
    override fun isLocationPermissionGranted() = isLocationGranted(context)

    fun updateLocationPermission(granted: Boolean) =
        SdkBootstrap.preferences().edit().putBoolean("location_permission", granted).apply()

    companion object {
        fun isLocationGranted(context: Context) =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
}

/** Content-push associations cached for the session. */
class GlobalEngageRepository {
    val cpAssociations: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()
}

/** Proximity (geo) push: on only when the configuration enables it. */
class ProximitySdk(private val store: ConfigurationStore) {
    val coroutineContext: CoroutineContext = Dispatchers.IO
    internal val isEnabled get() = store.configuration()?.isPushProximityEnabled == true
}

/** Refreshes the proximity campaigns; nothing to do while proximity push is off. */
internal suspend fun UpdateProximityCampaigns(proximitySdk: ProximitySdk) {
    if (!proximitySdk.isEnabled) return
}

/** Radar, the location provider of proximity push, once the configuration names its key. */
class LocationSdkImpl(private val store: ConfigurationStore) {
    val isInitialized get() = store.configuration()?.radarConfiguration?.isEnabled == true
    val radar: Radar get() = Radar.INSTANCE
}

class LocationSdk(val provider: LocationSdkImpl)

/**
 * What the SDK does when the app comes to the foreground: fetch the configuration, apply it
 * (tracking layer, proximity campaigns), make sure the installation exists, apply the opt-outs
 * still pending and schedule the SDK's background work.
 */
internal suspend fun HandleAppStart(observer: EngageLifecycleObserver) {
    val koin = KoinHolder.getKoin()
    if (observer.remoteConfigurationUseCase.fetchConfig() == ConfigUpdateResult.Success) {
        observer.afterConfigurationRetrieved()
    }
    withContext(Dispatchers.IO) { koin.get<InstallationCreator>().createIfMissing() }
    koin.get<PendingOptOutResolver>().resolve()
    koin.get<WorkScheduler>().scheduleAll()
}

/** Whether the SDK's data is cleared when the app is replaced by a new version: once the app has set its keys. */
class FeatureSettings(private val store: ConfigurationStore) {
    val isEnabled get() = store.appId != null
}

/** Drops what a new app version must not inherit: the cached configuration and the installation. */
object DataCleaner {
    fun clear(context: Context) {
        SdkBootstrap.initialize(context)
        SdkBootstrap.preferences().edit().remove("configuration").remove("installation").apply()
    }
}

/** After an app update: the configuration is fetched again and the installation made anew. */
internal class UpdateHandler(
    private val configuration: RemoteConfigurationUseCase,
    private val installationCreator: InstallationCreator,
) {
    suspend fun onAppUpdated() {
        configuration.fetchConfig()
        withContext(Dispatchers.IO) { installationCreator.createIfMissing() }
    }
}

/** Sends the network info another app of the network shares with this one to the Engage server. */
class DeviceNetworkInfoRepository(private val api: EngageApi, private val logger: Logger) {
    internal fun save(info: DeviceNetworkInfo) {
        val json = Gson().toJson(DeviceNetworkInfo.toDto(info))
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = api.post("engage/v1/devices/network", json)
                if (!response.isSuccessful) logger.logError("device network info: HTTP ${response.code}")
            } catch (e: java.io.IOException) {
                logger.error(e)
            }
        }
    }
}
