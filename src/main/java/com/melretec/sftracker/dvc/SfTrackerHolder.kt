package com.melretec.sftracker.dvc

import com.melretec.sftracker.base.BaseTracker

/** The app's one tracker, set by the Application at start. */
object SfTrackerHolder {
    private lateinit var tracker: BaseTracker

    @JvmStatic
    fun init(tracker: BaseTracker) {
        this.tracker = tracker
    }

    @JvmStatic
    fun getTracker(): BaseTracker = tracker
}
