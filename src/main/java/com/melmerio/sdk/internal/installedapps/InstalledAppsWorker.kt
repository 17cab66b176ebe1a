package com.melmerio.sdk.internal.installedapps

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * Worker that reports success without doing any work.
 */
internal class InstalledAppsWorker(
    appContext: Context,
    workerParams: WorkerParameters,
) : Worker(appContext, workerParams) {

    /**
     * Always succeeds immediately, so WorkManager never retries this work.
     */
    override fun doWork(): Result {
        return Result.success()
    }
}
