package it.jalvatia.android.sftracker

import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.dvc.registration.RegistrationSession

/** A screen's tracking session: paused with the screen, left with an exit method, stopped at the end. */
interface SfTracker {
    fun onPause()
    fun onExit(origin: ExitMethod)
    fun stop()
}

/** Forwards a screen's pauses, exits and stop to its tracking session. */
class SessionTracker(private val session: RegistrationSession) : SfTracker {
    override fun onPause() = session.onPause()
    override fun onExit(origin: ExitMethod) = session.onExit(origin)
    override fun stop() = session.stop()
}
