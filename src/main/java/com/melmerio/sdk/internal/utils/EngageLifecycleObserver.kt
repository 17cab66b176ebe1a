/*
 * Passes the host app's lifecycle events on to the engage SDK. Pause marks the app as background,
 * and start and resume mark it as foreground in the shared app-state repository. Resume also
 * refreshes the location permission and asks for one location fix. Start hands this observer to
 * HandleAppStart on the dispatcher. Stop streams a session-end event. afterConfigurationRetrieved
 * clears the cached cpAssociations, sets the tracking layer's enabled flag and starts a proximity
 * campaign update.
 */
package com.melmerio.sdk.internal.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.melmerio.engage.AppBackgroundForegroundRepository
import com.melmerio.engage.AppState
import com.melmerio.engage.ApplicationPermissionHandler
import com.melmerio.engage.ApplicationPermissionHandlerImpl
import com.melmerio.engage.GlobalEngageRepository
import com.melmerio.engage.HandleAppStart
import com.melmerio.engage.LocationSdk
import com.melmerio.engage.LogLevel
import com.melmerio.engage.Logger
import com.melmerio.engage.ProximitySdk
import com.melmerio.engage.RemoteConfigurationUseCase
import com.melmerio.engage.SessionStreamer
import com.melmerio.engage.TrackingLayer
import com.melmerio.engage.UpdateProximityCampaigns
import com.melmerio.sdk.model.AnalyticsSessionEventType

import io.radar.sdk.RadarTrackingOptions

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The dispatcher is used only by the coroutine that onStart launches, and it defaults to
 * Dispatchers.Default.
 */
internal class EngageLifecycleObserver(
    val remoteConfigurationUseCase: RemoteConfigurationUseCase,
    private val applicationPermissionHandler: ApplicationPermissionHandler,
    val streamFully: SessionStreamer,
    private val trackingLayer: TrackingLayer,
    private val globalEngageRepository: GlobalEngageRepository,
    private val logger: Logger,
    private val appBackgroundForegroundRepository: AppBackgroundForegroundRepository,
    private val proximitySdk: ProximitySdk,
    private val locationSdk: LocationSdk,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) : DefaultLifecycleObserver {

    /**
     * The handler must be an ApplicationPermissionHandlerImpl, because any other implementation
     * makes this cast throw ClassCastException.
     */
    fun updateLocationPermission(granted: Boolean) {
        (applicationPermissionHandler as ApplicationPermissionHandlerImpl).updateLocationPermission(granted)
    }

    /**
     * Returns right away. The update runs in a new scope built from the proximity SDK's own
     * context, and nothing here waits for it or cancels it.
     */
    private fun updatePrxCampaigns() {
        CoroutineScope(proximitySdk.coroutineContext).launch {
            UpdateProximityCampaigns(proximitySdk)
        }
    }

    private fun updateTrackingLayerEnabledStatus() {
        logger.log("-- update tracking layer switch status", LogLevel.DEBUG)
        trackingLayer.loadConfiguration()
        trackingLayer.refreshConfiguration()
        // Read only after both load and refresh, so it sees whatever config those calls have set.
        val shouldBypassTrackingLayer =
            trackingLayer.config.value?.shouldBypassTrackingLayer ?: false
        // The layer is enabled unless the configuration bypasses it. A missing config counts as
        // not bypassed.
        trackingLayer.repository.dataSource.preferences.setEnabled(!shouldBypassTrackingLayer)
    }

    /**
     * The first two steps finish before this returns, but the campaign update is only launched, so
     * it may complete afterwards.
     */
    fun afterConfigurationRetrieved() {
        globalEngageRepository.cpAssociations.clear()
        updateTrackingLayerEnabledStatus()
        updatePrxCampaigns()
    }

    override fun onCreate(owner: LifecycleOwner) = super.onCreate(owner)

    override fun onDestroy(owner: LifecycleOwner) = super.onDestroy(owner)

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        logger.log("onPause", LogLevel.WARN)
        appBackgroundForegroundRepository.appState = AppState.BACKGROUND
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        logger.log("onResume", LogLevel.WARN)
        appBackgroundForegroundRepository.appState = AppState.FOREGROUND
        // Every resume reports the location permission as the app holds it now.
        updateLocationPermission(applicationPermissionHandler.isLocationPermissionGranted())
        // Request a one-off location update once the location provider is ready
        val provider = locationSdk.provider
        // When the provider is not initialized, this resume sends no location request, and the
        // next resume checks again.
        if (provider.isInitialized) {
            provider.radar.trackOnce(RadarTrackingOptions.RadarTrackingOptionsDesiredAccuracy.MEDIUM, true)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        logger.log("onStart", LogLevel.WARN)
        // Both onStart and onResume set FOREGROUND, so the state is correct whichever of the two
        // the lifecycle delivers.
        appBackgroundForegroundRepository.appState = AppState.FOREGROUND

        // Each start builds a fresh scope that is not tied to the owner's lifecycle, so onStop
        // does not cancel this work.
        CoroutineScope(dispatcher).launch {
            HandleAppStart(observer = this@EngageLifecycleObserver)
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        logger.log("onStop", LogLevel.WARN)
        // Runs on every stop, and streamFully is called directly through its invoke operator.
        streamFully(AnalyticsSessionEventType.SESSION_END)
    }
}
