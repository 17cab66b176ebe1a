package workers

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.melmerio.streamfully.internal.worker.FlushInBackgroundWorker
import model.TimeInterval

/** StreamFully's one-off flushes in WorkManager. */
class BackgroundWorkersFacade(private val context: Context) {

    /** One flush of the app's events once the interval has passed; later asks join the pending one. */
    fun flushAfter(appId: String, interval: TimeInterval, tag: String) {
        WorkManager.getInstance(context).enqueueUniqueWork(
            tag, ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<FlushInBackgroundWorker>().setInitialDelay(interval.amount, interval.unit).addTag(tag)
                .setInputData(workDataOf("APP_ID" to appId)).build()
        )
    }

    fun cancelWork(tags: List<String>) = tags.forEach { WorkManager.getInstance(context).cancelAllWorkByTag(it) }
}
