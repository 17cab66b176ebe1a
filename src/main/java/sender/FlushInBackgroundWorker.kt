package sender

import com.melmerio.logstreamer.SFTimber
import dao.GroupOfEventsDao
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import metronome.Metronome
import timestamp.TimestampSource

/**
 * Flushes one app's stored events on each tick of its metronome: the app's events are grouped,
 * sent, and deleted once the collector has them; the outcome goes to the sender's publisher.
 */
class FlushInBackgroundWorker(
    val metronome: Metronome,
    private val groupDao: GroupOfEventsDao,
    private val timestampSource: TimestampSource,
    private val clusterer: EventClusterer,
    private val sender: EventsSender,
    scheduler: Scheduler,
    private val appId: String,
    private val timber: SFTimber,
) {
    private val ticks: Disposable = metronome.ticks().observeOn(scheduler).subscribe { flush() }

    init {
        metronome.start()
    }

    private fun flush() {
        val events = groupDao.loadAll().filter { it.appId() == appId }
        var success = true
        for ((group, ids) in clusterer.cluster(events)) {
            if (sender.send(listOf(group))) groupDao.delete(ids) else success = false
        }
        timber.d("flushed %d events of %s at %d: %b", events.size, appId, timestampSource.now(), success)
        sender.publish(success)
    }

    fun stop() {
        ticks.dispose()
        metronome.onStop()
    }
}
