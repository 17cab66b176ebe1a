package it.jalvatia.android.utils.viewability

import android.os.SystemClock

/** Measures how long the home screen has been on show. */
class ViewabilityTracker {
    var startedAt: Long = 0L
        private set

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }
}
