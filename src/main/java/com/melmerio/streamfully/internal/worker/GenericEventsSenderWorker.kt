/*
 * Runs a WorkManager Rx job that flushes queued events for each app id a subclass supplies.
 * createWork loads the ids and, per id, waits for the NTP timer to reach INITIALIZED or ERROR,
 * then builds a FlushInBackgroundWorker driven by a manual metronome and fires one tick. The first
 * result from the sender's flush publisher decides that id's outcome, and the per-id outcomes
 * combine into success only when all succeeded, otherwise retry. The metronomes map is shared
 * state keyed by app id, and its entries are stopped after the first result, on setup failure, or
 * when the worker is stopped.
 */
package com.melmerio.streamfully.internal.worker

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import sdk.SdkInitializer
import sdk.SdkKoinComponent
import com.melmerio.logstreamer.SFTimber
import sender.EventClusterer
import sender.EventsSender
import sender.FlushInBackgroundWorker
import metronome.Metronome
import metronome.MetronomeState
import metronome.Tick
import time.TimeInterval
import dao.GroupOfEventsDao
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.ConcurrentHashMap
import ntp.NtpTimer
import ntp.NtpTimestampSource
import timestamp.TimestampSource
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.parameter.parametersOf

abstract class GenericEventsSenderWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : RxWorker(appContext, workerParams), SdkKoinComponent {

    private val scheduler = Schedulers.io()

    private val timber by inject<SFTimber>()
    private val disposables = CompositeDisposable()

    /**
     * Holds at most one flush worker per app id; a concurrent map because entries are added from
     * stream callbacks on the IO scheduler and iterated in onStopped.
     */
    private val metronomes = ConcurrentHashMap<String, FlushInBackgroundWorker>()
    init {
        SdkInitializer.initialize(appContext)
    }

    override fun createWork(): Single<Result> {
        SdkInitializer.initialize(applicationContext)

        val tags = tags.joinToString(",")

        timber.d("Worker $this, with tag $tags: createWork")

        // The try only catches exceptions thrown while building the chain, such as from loadAppIds
        // itself; errors emitted later by the returned Single pass through to WorkManager.
        return try {
            loadAppIds().flatMap { listOfAppIds ->
                flushIfNotEmpty(listOfAppIds)
            }
        } catch (e: Exception) {
            timber.e(e, "GenericEventsSenderWorker")
            return Single.just(Result.failure())
        }
    }

    private fun flushIfNotEmpty(listOfAppIds: List<String>): SingleSource<Result> {
        // An empty id list counts as success, so no retry is scheduled when there is nothing to
        // flush.
        return if (listOfAppIds.isEmpty()) {
            Single.just(Result.success())
        } else {
            flushAll(listOfAppIds)
        }
    }

    private fun flushAll(
        appIds: List<String>
    ): Single<Result> {
        // flatMap subscribes to every app's flush concurrently and toList waits until all of them
        // complete; an error in any one app's stream fails the whole Single.
        return Flowable.fromIterable(appIds)
            .flatMap { appId ->
                flushApp(appId)
            }
            .toList()
            .map { results ->
                combineResults(results)
            }
    }

    /**
     * Only Success passes, so [success, failure, success] yields retry rather than failure.
     */
    private fun combineResults(results: List<Result>): Result {
        for (result in results) {
            if (result !is Result.Success) return Result.retry()
        }
        return Result.success()
    }

    private fun flushApp(appId: String): Flowable<Result> =
        flushInBackground(appId)
            .toFlowable()

    private fun parametersOfAppId(appId: String): DefinitionParameters {
        return parametersOf(appId)
    }

    abstract fun loadAppIds(): Single<List<String>>

    private fun flushInBackground(appId: String): Single<Result> = try {
        val eventDao: GroupOfEventsDao = get()
        val clusterer: EventClusterer = get()
        val sender: EventsSender = get { parametersOfAppId(appId) }
        val ntpTimer: NtpTimer = get { parametersOf(false) }

        // distinctUntilChanged keeps a repeated status from triggering the enqueue again, and the
        // filter lets the flush proceed whether NTP sync succeeded or errored; singleOrError fails
        // if statuses complete before any flush result arrives.
        ntpTimer.statuses()
            .subscribeOn(backgroundScheduler)
            .distinctUntilChanged()
            .filter { status -> status == NtpTimer.Status.INITIALIZED || status == NtpTimer.Status.ERROR }
            .doOnNext { status ->
                enqueueWhenReady(
                    eventDao,
                    ntpTimer,
                    clusterer,
                    sender,
                    appId,
                    status
                )
            }.flatMap { _ ->
                sender.flushPublisher()
            }
            // Only the first flush result is awaited
            .take(1)
            .singleOrError()
            .map { (_, flushSuccess) -> toResult(appId, flushSuccess) }
    } catch (e: Exception) {
        // Setup failed, so any flush worker already registered for this app id is stopped;
        // combineResults turns the failure into a retry for the whole run.
        timber.e(e, "FlushInBackgroundWorker")
        metronomes[appId]?.stop()
        Single.just(Result.failure())

    }

    /**
     * Wraps the NTP timer in an NtpTimestampSource that serves as the fallback timestamp source,
     * then hands off to startMetronome.
     */
    private fun enqueueWhenReady(
        eventDao: GroupOfEventsDao,
        ntpTimer: NtpTimer,
        clusterer: EventClusterer,
        sender: EventsSender,
        appId: String,
        status: NtpTimer.Status
    ) {
        startMetronome(
            eventDao,
            NtpTimestampSource(ntpTimer, timber),
            clusterer,
            sender,
            appId,
        )
    }

    private fun startMetronome(
        eventDao: GroupOfEventsDao,
        fallbackTimestampSource: TimestampSource,
        clusterer: EventClusterer,
        sender: EventsSender,
        appId: String,
    ) {
        // The key check stops a later status emission for the same app from creating a second
        // flush worker.
        if (!metronomes.containsKey(appId)) {
            metronomes[appId] = FlushInBackgroundWorker(
                ManualEmissionMetronome(),
                eventDao,
                fallbackTimestampSource,
                clusterer,
                sender,
                backgroundScheduler,
                appId,
                timber
            ).apply {
                // Fire a single tick manually
                (metronome as ManualEmissionMetronome).emitTick()
            }
        }
    }

    /**
     * The flush worker is stopped after its first result; a false flag maps to retry so
     * WorkManager reschedules the run.
     */
    private fun toResult(appId: String, success: Boolean): Result {
        metronomes[appId]?.stop()
        return if (success) {
            Result.success()
        } else {
            Result.retry()
        }
    }

    // Metronome that only ticks when emitTick is called
    class ManualEmissionMetronome : Metronome {
        /**
         * A PublishSubject only delivers ticks to subscribers present when emitTick runs, and DROP
         * discards ticks that arrive with no downstream demand.
         */
        private val subject = PublishSubject.create<Tick>()
        override fun start() {
        }

        override fun ticks(): Flowable<Tick> {
            return subject.toFlowable(BackpressureStrategy.DROP)
        }

        override fun onStop() {
        }

        override fun onTick(timeInterval: TimeInterval) {
        }

        /**
         * Always reports IDLE, since ticks come only from emitTick and never from a schedule.
         */
        override fun currentState(): MetronomeState {
            return MetronomeState.IDLE
        }

        private val flowable: Flowable<Tick> = Flowable.empty()

        fun emitTick() {
            subject.onNext(Tick())
        }
    }

    /**
     * RxWorker subscribes the Single from createWork on this scheduler, and flushInBackground
     * subscribes the NTP statuses on it as well.
     */
    override fun getBackgroundScheduler(): Scheduler = scheduler

    override fun onStopped() {
        super.onStopped()

        timber.d("onStopped")

        disposables.dispose()

        // Stops every registered flush worker, matching the per-app stops done in toResult and on
        // setup failure.
        metronomes.forEach { entry ->
            entry.value.stop()
        }
    }
}
