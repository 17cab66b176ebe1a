package com.melmerio.engage

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.melmerio.sdk.internal.configuration.ConfigUpdateWorker
import com.melmerio.sdk.internal.heartbeat.HeartBeatWorker
import com.melmerio.sdk.internal.installedapps.InstalledAppsWorker
import com.melmerio.sdk.internal.optinState.OptinStateWorker
import java.util.concurrent.TimeUnit

/**
 * The SDK's background work, as its start asks for it: the heartbeat and the installed apps once a
 * day, the configuration every retryInterval (at least WorkManager's 15 minutes) and the location
 * opt-in state once per start (StreamFully schedules its own periodic flush). A run that fails
 * for want of a network is retried with WorkManager's backoff.
 */
class WorkScheduler(private val context: Context) {

    fun scheduleAll() {
        val workManager = WorkManager.getInstance(context)
        val configInterval = maxOf(retryIntervalSeconds(), MIN_INTERVAL)

        workManager.enqueueUniquePeriodicWork(HEARTBEAT, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<HeartBeatWorker>(1, TimeUnit.DAYS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES).build())
        workManager.enqueueUniquePeriodicWork(CONFIG_UPDATE, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<ConfigUpdateWorker>(configInterval, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES).build())
        workManager.enqueueUniquePeriodicWork(INSTALLED_APPS, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<InstalledAppsWorker>(1, TimeUnit.DAYS).build())
        workManager.enqueueUniqueWork(OPTIN_STATE, ExistingWorkPolicy.REPLACE, OneTimeWorkRequestBuilder<OptinStateWorker>().build())
    }

    private fun retryIntervalSeconds(): Long =
        SdkBootstrap.preferences().getString("configuration", null)
            ?.let { com.google.gson.JsonParser.parseString(it).asJsonObject["retryInterval"]?.asLong } ?: DAY

    companion object {
        const val HEARTBEAT = "engageHeartBeat"
        const val CONFIG_UPDATE = "engageConfigUpdate"
        const val INSTALLED_APPS = "engageInstalledApps"
        const val OPTIN_STATE = "engageOptinState"
        private const val DAY = 24 * 60 * 60L
        private const val MIN_INTERVAL = 15 * 60L
    }
}
