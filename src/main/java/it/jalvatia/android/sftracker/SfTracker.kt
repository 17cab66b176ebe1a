package it.jalvatia.android.sftracker

import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.base.session.ScreenSession

/**
 * What a screen tracks while it is shown: a session starts when it shows and ends when it leaves;
 * it is paused with the screen, left with an exit method and stopped at the end.
 */
interface SfTracker {
    fun onSessionStart() {}
    fun onSessionEnd() {}
    fun onPause() {}
    fun onExit(origin: ExitMethod) {}
    fun stop() {}
}

/** A screen's tracker over the session of a screen's events. */
class SessionTracker(private val session: ScreenSession) : SfTracker {
    override fun onSessionStart() = session.start()
    override fun onSessionEnd() = session.end()
    override fun onPause() = session.onPause()
    override fun onExit(origin: ExitMethod) = session.onExit(origin)
    override fun stop() = session.stop()
}
