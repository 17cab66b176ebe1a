package it.jalvatia.android.sftracker

import com.melretec.sftracker.base.session.ScreenSession

/** What a screen tracks while it is shown: a session starts when it shows and ends when it leaves. */
interface SfTracker {
    fun onSessionStart() {}
    fun onSessionEnd() {}
}

/** A screen's tracker over the session of a screen's events. */
class SessionTracker(private val session: ScreenSession) : SfTracker {
    override fun onSessionStart() = session.start()
    override fun onSessionEnd() = session.end()
}
