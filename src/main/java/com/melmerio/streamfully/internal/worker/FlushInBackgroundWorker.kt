/*
 * Supplies the inherited sender worker with the one app id given in the work input data, and logs
 * whether that id was present.
 */
package com.melmerio.streamfully.internal.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.melmerio.logstreamer.SFTimber
import io.reactivex.Single
import org.koin.core.component.inject

internal class FlushInBackgroundWorker(appContext: Context, workerParameters: WorkerParameters) :
    GenericEventsSenderWorker(appContext, workerParameters) {

    private val logger: SFTimber by inject()

    /**
     * A missing APP_ID gives an empty list instead of an error, so the Single always succeeds; the
     * !! cannot throw after validation passes.
     */
    override fun loadAppIds(): Single<List<String>> {
        val appId = inputData.getString("APP_ID")
        if (!validateAppId(appId)) return Single.just(emptyList())
        return Single.just(listOf(appId!!))
    }

    /**
     * Returns true only for a non-null id and logs a debug line in both cases.
     */
    private fun validateAppId(appId: String?): Boolean {
        if (appId == null) logger.d("Cannot flush the data, missing appId") else {
            logger.d("appId = [$appId]")
            return true
        }
        return false
    }

    companion object
}
