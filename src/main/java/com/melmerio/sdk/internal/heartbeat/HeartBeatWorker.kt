package com.melmerio.sdk.internal.heartbeat

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.melmerio.engage.HeartBeatApi
import com.melmerio.engage.HeartBeatStorage
import com.melmerio.engage.InstallationStorage
import com.melmerio.engage.InstallationStore
import com.melmerio.engage.KoinHolder
import com.melmerio.engage.Logger
import com.melmerio.engage.SdkBootstrap
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Running worker to send a heart beat.
 */
internal class HeartBeatWorker(
    private val appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams), KoinComponent {

    /**
     * A missing installation or CID fails permanently without retry; only an error response from
     * the heart beat API asks for a retry.
     */
    override suspend fun doWork(): Result {
        // Initialize the library.
        SdkBootstrap.initialize(appContext)

        // Get the dependencies.
        val heartbeatApi = get<HeartBeatApi>()
        val installationStore = get<InstallationStore>()
        val logger = get<Logger>()
        val heartBeatStorage = get<HeartBeatStorage>()

        // Without a CID no heart beat can be sent.
        val cid = (installationStore as InstallationStorage).loadInstallation()?.cid
            ?: return Result.failure()

        // Save the current time as the last heartbeat time.
        heartBeatStorage.saveLastHeartBeat(System.currentTimeMillis())

        // Send the heart beat; a null response means it succeeded.
        return when (val errorResponse = heartbeatApi.sendHeartBeat(cid)) {
            // The last heartbeat time is saved before sending, so a failed attempt still updates
            // it.
            null -> {
                logger.info("HeartBeat done")
                Result.success()
            }
            else -> {
                logger.logError("HeartBeat error: message = [${errorResponse.message}] code = [${errorResponse.code}]")
                // WorkManager runs the work again later, under the request's backoff policy.
                Result.retry()
            }
        }
    }

    /**
     * Dependencies come from the SDK's own Koin instance, not the global context.
     */
    override fun getKoin(): Koin = KoinHolder.getKoin()
}
