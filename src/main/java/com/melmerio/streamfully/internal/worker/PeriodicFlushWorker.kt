/*
 * Supplies the app ids for the generic sender worker from the event DAO, so each run flushes every
 * app id that the DAO returns.
 */
package com.melmerio.streamfully.internal.worker

import android.content.Context
import androidx.work.WorkerParameters
import sdk.SdkInitializer
import dao.EventDao
import io.reactivex.Single
import org.koin.core.component.get

/**
 * PeriodicFlushWorker is in charge of flushing all events of all stored app ids.
 */
internal class PeriodicFlushWorker(
    appContext: Context, workerParams: WorkerParameters
) : GenericEventsSenderWorker(appContext, workerParams) {

    init {
        SdkInitializer.initialize(appContext)
    }

    override fun loadAppIds(): Single<List<String>> {
        val attributeDao: EventDao = get()
        // fromCallable defers the DAO query until subscription, so it runs on the worker's
        // background scheduler rather than on the calling thread.
        return Single.fromCallable { toAppIds(attributeDao) }
    }

    private fun toAppIds(attributeDao: EventDao): List<String> {
        return attributeDao.appIds()
    }
}
