package engine

import java.util.concurrent.TimeUnit
import model.TimeInterval
import session.SessionState

/** A client's session: started and stopped with the app's process, and the interval its events are gathered for. */
class SessionStateMachine {
    @Volatile
    var state = SessionState.IDLE
        private set

    @Volatile
    var interval = TimeInterval(1, TimeUnit.SECONDS)
        private set

    fun start() {
        if (state != SessionState.SHUT_DOWN) state = SessionState.STARTED
    }

    fun stop() {
        if (state == SessionState.STARTED) state = SessionState.STOPPED
    }

    fun setInterval(interval: TimeInterval) {
        this.interval = interval
    }

    internal fun shutdown() {
        state = SessionState.SHUT_DOWN
    }
}

class StreamFullyEngine {
    val stateMachine = SessionStateMachine()

    /** A shut-down session does not start again. */
    fun shutdown() = stateMachine.shutdown()
}
