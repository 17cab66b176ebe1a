package it.jalvatia.android.sftracker

import android.view.MenuItem
import com.melretec.sftracker.base.session.ScreenSession
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodBack

/** Tracks a screen's session from its start to its stop, and leaving it by back or up. */
open class ActivityTracker(private val session: ScreenSession) {
    fun onStart() = session.start()
    fun onStop() = session.stop()
    fun onBackPressed() = session.onExit(ExitMethodBack)
    fun trackOptionsItem(item: MenuItem) {
        if (item.itemId == android.R.id.home) session.onExit(ExitMethodBack)
    }
}
