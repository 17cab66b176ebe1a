/*
 * Migrates events stored by the SFAnalytics producer and then builds a StreamFullyClient for that
 * producer. On construction it registers itself as a lifecycle observer and cancels WorkManager
 * work under fixed tags and unique names. start loads every stored event group on the background
 * scheduler and gives each one lacking the "ai" header a HEADER attribute with value SFAnalytics.
 * The client builder is invoked from the success callback. The subscription is kept in a
 * CompositeDisposable that is disposed at ON_STOP.
 */
package com.melmerio.streamfully.internal.migration

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.work.WorkManager
import com.melmerio.logstreamer.SFTimber
import com.melmerio.streamfully.StreamFullyClient
import model.AttributeType
import dao.EventDao
import dao.GroupOfEventsDao
import io.reactivex.Maybe
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import entity.Attribute
import entity.EventWithAttributes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OldSfAnalyticsEventsSender(
    private val eventDao: GroupOfEventsDao,
    private val attributeDao: EventDao,
    private val logger: SFTimber,
    private val backgroundScheduler: Scheduler,
    coroutineScope: CoroutineScope,
    getLifecycleOwner: () -> Lifecycle,
    workManager: WorkManager
) : LifecycleObserver {

    /**
     * Assigned only in start's success callback, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var streamFullyClient: StreamFullyClient
    /**
     * Once disposed at ON_STOP, a CompositeDisposable immediately disposes anything added later,
     * so a start call after a stop is cancelled at once.
     */
    private val disposables = CompositeDisposable()

    init {
        coroutineScope.launch {
            getLifecycleOwner().addObserver(this@OldSfAnalyticsEventsSender)
        }

        // Runs at construction, before start can be called.
        cancelWorkTags(workManager)
    }

    /**
     * An event with other HEADER attributes but none named "ai" still counts as lacking the
     * header.
     */
    private fun EventWithAttributes.lacksAiHeader() =
        attributes.none { it.type == AttributeType.HEADER && it.name == AI_ATTRIBUTE_NAME }

    fun start(streamFullyClientBuilder: (producer: String) -> StreamFullyClient) {
        migrateEventsIfNecessary()
            .subscribe({
                // Without observeOn, this callback runs on the background scheduler thread, not
                // the caller's.
                streamFullyClient = streamFullyClientBuilder(SF_ANALYTICS)
            }, { error -> logger.e(error) })
            .addTo(disposables)
    }

    /**
     * Some names are cancelled both as a tag and as unique work, which covers either way the work
     * may have been enqueued.
     */
    private fun cancelWorkTags(workManager: WorkManager) {
        workManager.cancelAllWorkByTag("periodicFlushInBackground")
        workManager.cancelUniqueWork("periodicFlushInBackground")
        workManager.cancelAllWorkByTag("processBackground")
        workManager.cancelAllWorkByTag("uploadWorker")
        workManager.cancelUniqueWork("uploadWorker")
    }

    // Old events without the app id header get one; emits only when there was something to migrate
    private fun migrateEventsIfNecessary(): Maybe<Unit> =
        Single.fromCallable { eventDao.loadAll() }
            .subscribeOn(backgroundScheduler)
            .map { eventsWithAttributes -> eventsWithAttributes.filter { it.lacksAiHeader() } }
            .filter { eventsWithAttributesWithoutAppId ->
                val hasEventsToMigrate = eventsWithAttributesWithoutAppId.isNotEmpty()
                // An empty list fails the filter, so the Maybe completes without emitting and
                // nothing is inserted.
                if (!hasEventsToMigrate) {
                    logger.d("no old events to migrate")
                } else {
                    logger.d("${eventsWithAttributesWithoutAppId.size} event(s) recorded with SFAnalytics to migrate")
                }
                hasEventsToMigrate
            }
            .map { eventsWithAttributesWithoutAppId ->
                val attributes = eventsWithAttributesWithoutAppId.map { eventWithAttributes ->
                    Attribute(
                        eventWithAttributes.event.id,
                        AttributeType.HEADER,
                        AI_ATTRIBUTE_NAME,
                        SF_ANALYTICS
                    )
                }
                // One attribute row per event, keyed by the event id; for example, 3 events
                // lacking the header produce 3 inserted rows, all on the background scheduler.
                attributeDao.insert(attributes)
                logger.d("${attributes.size} event(s) recorded with SFAnalytics migrated")
                // Mapping to Unit gives the Maybe a value to emit once the insert has succeeded.
                Unit
            }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onStop() {
        // Cancels a migration that is still running.
        disposables.dispose()
    }

    private companion object {
        /**
         * Name of the header that marks a migrated event.
         */
        private const val AI_ATTRIBUTE_NAME = "ai"
        /**
         * Serves both as the producer passed to the client builder and as the value of the
         * inserted header.
         */
        private const val SF_ANALYTICS = "SFAnalytics"
    }
}
