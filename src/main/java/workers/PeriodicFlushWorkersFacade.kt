/*
 * start registers a single PeriodicFlushWorker under the name PERIODIC_FLUSH with a 15-minute
 * period; with the KEEP policy, a repeat call while that work is enqueued leaves the existing
 * schedule and its timing in place instead of replacing it.
 */
package workers

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.melmerio.streamfully.internal.worker.PeriodicFlushWorker
import java.util.concurrent.TimeUnit

/** StreamFully's periodic flush of every stored app's events (WorkManager's shortest period). */
class PeriodicFlushWorkersFacade(private val context: Context) {
    fun start() {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            PERIODIC_FLUSH, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<PeriodicFlushWorker>(15, TimeUnit.MINUTES).build()
        )
    }

    companion object {
        /**
         * Tests also use this name to count the enqueued work.
         */
        const val PERIODIC_FLUSH = "streamFullyPeriodicFlush"
    }
}
