/*
 * Implements StreamFullyClient as a facade over the engine, the event processor and the client
 * info repository. Incoming events are stored or processed depending on whether the engine's state
 * machine is STARTED. Country, profiling permission and user are plain pass-throughs to the
 * repository. Lifecycle callbacks drive the state machine: ON_START starts it, ON_STOP stops it
 * and cancels pending background work, and ON_DESTROY shuts the engine down. Interval changes are
 * clamped to at least DEFAULT_INTERVAL before reaching the state machine.
 */
package com.melmerio.streamfully.internal

import processing.ClientInfoRepository
import processing.EventProcessor
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.melmerio.streamfully.StreamFullyClient
import com.melmerio.streamfully.User
import com.melmerio.streamfully.events.StreamFullyEvent
import engine.StreamFullyEngine
import session.SessionState
import model.TimeInterval
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import workers.BackgroundWorkersFacade
import workers.PeriodicFlushWorkersFacade
import java.util.concurrent.TimeUnit

class StreamFully internal constructor(
    private val engine: StreamFullyEngine,
    private val eventProcessor: EventProcessor,
    private val clientInfoRepository: ClientInfoRepository,
    private val backgroundWorkersFacade: BackgroundWorkersFacade,
    coroutineScope: CoroutineScope,
    periodicFlushWorkersFacade: PeriodicFlushWorkersFacade,
    getLifecycleOwner: () -> Lifecycle
) : StreamFullyClient, LifecycleObserver {

    override fun process(event: StreamFullyEvent) {
        // Wraps the single event in a one-element list so both overloads share the same
        // session-state check.
        process(listOf(event))
    }

    /**
     * Every state other than STARTED counts as not started, so any such state causes events to be
     * stored.
     */
    private val SessionState.isNotStarted: Boolean get() = this != SessionState.STARTED

    // Events arriving while the session is not started are stored instead of processed
    override fun process(events: List<StreamFullyEvent>) {
        engine.stateMachine.state
            .isNotStarted
            .apply {
                // The result of apply is discarded; only the chosen branch has an effect.
                if (this) eventProcessor.storeEvents(events) else eventProcessor.processEvents(
                    events
                )
            }
    }

    override var country: String
        get() = clientInfoRepository.country
        set(country) {
            clientInfoRepository.country = country
        }

    override var profilingPermission: Boolean
        get() = clientInfoRepository.profilingPermission
        set(permission) {
            clientInfoRepository.profilingPermission = permission
        }

    override var user: User
        get() = clientInfoRepository.user
        set(user) {
            clientInfoRepository.user = user
        }

    init {
        // Registration happens inside the launched coroutine, so it may finish after the
        // constructor returns, and no lifecycle callback reaches this object before then.
        coroutineScope.launch {
            getLifecycleOwner().addObserver(this@StreamFully)
        }

        // The periodic flush starts at construction, without waiting for any lifecycle event.
        periodicFlushWorkersFacade.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    internal fun onDestroy() {
        engine.shutdown()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onStart() {
        engine.stateMachine.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onStop() {
        engine.stateMachine.stop()
        // The tags to cancel are read from the repository at the moment of stopping.
        backgroundWorkersFacade.cancelWork(clientInfoRepository.pendingWorkTags)
    }

    override fun setTimeInterval(time: Long, timeUnit: TimeUnit) {
        // A request that TimeInterval's comparison ranks below DEFAULT_INTERVAL is replaced by
        // DEFAULT_INTERVAL; otherwise the requested interval is kept.
        val interval = TimeInterval(time, timeUnit)
            .minInterval(DEFAULT_INTERVAL)

        engine.stateMachine.setInterval(
            TimeInterval(interval.amount, interval.unit)
        )
    }

    private fun TimeInterval.minInterval(min: TimeInterval): TimeInterval {
        return if (this < min) min else this
    }

    companion object {
        private val DEFAULT_INTERVAL = TimeInterval(1, TimeUnit.SECONDS)
    }
}
