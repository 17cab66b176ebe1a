/*
 * Background work that records the device's current location opt-in flag as a tracking event. Each
 * run bootstraps the SDK, then reads the opt-in state and identifiers through Koin-provided
 * components. It builds a parameter map stamped with the current time and emits it through the
 * session streamer. doWork returns success once emit returns and never asks for a retry.
 */
package com.melmerio.sdk.internal.optinState

import android.content.Context
import android.os.Build
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.melmerio.engage.InstallationStorage
import com.melmerio.engage.KoinHolder
import com.melmerio.engage.OptinStateComponents
import com.melmerio.engage.SdkBootstrap
import com.melmerio.engage.SessionStreamer
import com.melmerio.engage.TrackingEventBuilder
import com.melmerio.sdk.trackinglayer.entity.TLEventType
import com.melmerio.sdk.trackinglayer.entity.TrackingEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Running worker to track the location opt-in state.
 */
internal class OptinStateWorker(
    private val appContext: Context,
    workerParams: WorkerParameters,
) : Worker(appContext, workerParams), KoinComponent {
    /**
     * Resolved lazily on first access, so the SDK bootstrap in doWork runs before Koin is queried.
     */
    private val data by inject<OptinStateComponents>()
    private val tracking by inject<SessionStreamer>()

    override fun doWork(): Result {
        SdkBootstrap.initialize(appContext)

        val components = data
        val locationOptIn = components.locationStore.current().optIn
        val optInDeviceOsVersion = Build.VERSION.RELEASE ?: ""

        val builder = components.trackingEventBuilder as TrackingEventBuilder
        val currentTimeMillis = System.currentTimeMillis()
        // dt is formatted in the default time zone with a 24-hour pattern; a missing installation
        // or nid falls back to an empty string.
        val parameters = mapOf(
            "dt" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN).format(Date(currentTimeMillis)),
            "loc_optin" to locationOptIn,
            "appid" to builder.appInfo.appId(),
            "nid" to ((builder.installationStore as InstallationStorage).installation?.nid ?: ""),
            "cid" to builder.cid(),
            "sv" to optInDeviceOsVersion,
            "sdkv" to "5.0.1",
        )
        val trackingEvent = TrackingEvent(TLEventType.OPT_IN.eventName, parameters, currentTimeMillis)
        tracking.emit(trackingEvent)
        return Result.success()
    }

    override fun getKoin(): Koin = KoinHolder.getKoin()
}
