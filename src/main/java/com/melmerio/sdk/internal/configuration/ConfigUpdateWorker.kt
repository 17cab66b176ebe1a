/*
 * Runs as a background worker that fetches the remote configuration. On its very first run it does
 * no fetch at all: it clears a stored first-run flag and reports success. On each run after that,
 * it calls fetchConfig, reports success when the result is ConfigUpdateResult.Success, and
 * otherwise asks WorkManager to retry.
 */
package com.melmerio.sdk.internal.configuration

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.melmerio.engage.ConfigUpdateResult
import com.melmerio.engage.HeartBeatStorage
import com.melmerio.engage.KoinHolder
import com.melmerio.engage.Logger
import com.melmerio.engage.RemoteConfigurationUseCase
import com.melmerio.engage.SdkBootstrap
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class ConfigUpdateWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams), KoinComponent {

    private val configFetcher: RemoteConfigurationUseCase by inject()
    private val logger: Logger by inject()
    private val preferences: HeartBeatStorage by inject()

    override fun getKoin(): Koin = KoinHolder.getKoin()

    override suspend fun doWork(): Result {
        SdkBootstrap.initialize(appContext)
        // The flag counts as true both when it was never stored and when get returns null. On a
        // fresh install it is therefore true, and the first run skips the fetch.
        val isFirstTime =
            preferences.get(SKIP_CONFIG_UPDATE, true) ?: true
        if (isFirstTime) {
            logger.debug("Config update worker skipped update due to first time")
            // After this write, every later run takes the fetch path below.
            preferences.put(SKIP_CONFIG_UPDATE, false)
            return Result.success()
        }
        logger.debug("Config update worker started…")
        // Any result other than Success, whatever the cause of the failure, leads to a retry and
        // never to a failure result.
        return when (configFetcher.fetchConfig()) {
            ConfigUpdateResult.Success -> return Result.success()
            else -> Result.retry()
        }
    }

    companion object {
        private const val SKIP_CONFIG_UPDATE = "config_update_first_time"
    }
}
