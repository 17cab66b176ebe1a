/*
 * Registration tracking. It has fixed start and offline events, a completion event with the chosen
 * profile, and RegistrationSession, which adds the current step, tracking name and group to each
 * event it sends. stop saves the tracking name and group in a static field, and the next get hands
 * that payload to its carryOver callback.
 */
package com.melretec.sftracker.dvc.registration

import com.melretec.sftracker.base.session.ScreenSession
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.base.TrackerEvent

/**
 * One shared instance; BaseTracker still gives each send its own timestamp and event id.
 */
object RegistrationStartEvent : TrackerEvent("registration_start")

object RegistrationOfflineEvent : TrackerEvent("registration_offline")

/**
 * Null ages or gender are left out. categories joins the names with commas, so ["Food", "Home"]
 * becomes "Food,Home", and an empty list sends an empty string.
 */
class RegistrationCompletedEvent(ageMin: Int?, ageMax: Int?, gender: String?, name: String, categoryNames: List<String>) :
    TrackerEvent("registration_completed", "age_min" to ageMin, "age_max" to ageMax, "gender" to gender, "name" to name,
        "categories" to categoryNames.joinToString(","))

/**
 * The tracking session of one registration: the steps shown and ended, back, cancel, and the
 * tracking source and categories of the account made. A new session may carry over the name and
 * group of the one before.
 */
class RegistrationSession private constructor(private val tracker: BaseTracker) : ScreenSession {

    class Payload(private val trackingName: String?, private val group: String?) {
        fun trackingName() = trackingName
        fun group() = group
    }

    private var trackingName: String? = null
    private var group: String? = null
    private var step: String? = null

    fun setTrackingName(name: String?) {
        trackingName = name
    }

    fun setGroup(group: String?) {
        this.group = group
    }

    fun showStep(name: String) {
        // step is set before tracking so the shown event carries the new step. endStep and back
        // keep reporting it until the next showStep.
        step = name
        track("registration_step_shown")
    }

    fun endStep() = track("registration_step_ended")

    fun back() = track("registration_back")

    fun cancel() = track("registration_cancelled")

    fun setTracking(source: String, categoryIds: List<Int>) {
        trackingName = source
        // categoryIds [3, 7] become group "3,7".
        group = categoryIds.joinToString(",")
    }

    override fun onPause() = track("registration_paused")

    override fun onExit(origin: ExitMethod) = track("registration_exit", "exit" to origin.name)

    override fun stop() {
        last = Payload(trackingName, group)
    }

    private fun track(name: String, vararg more: Pair<String, Any?>) =
        tracker.track(TrackerEvent(name, "step" to step, "tracking_name" to trackingName, "group" to group, *more))

    companion object {
        private var last: Payload? = null

        // carryOver runs on the new session only if some session has stopped before in this
        // process, and current is always null. last is not cleared, so each later get sees the
        // same payload until another stop.
        fun get(tracker: BaseTracker, carryOver: RegistrationSession.(previous: Payload, current: Payload?) -> Unit): RegistrationSession =
            RegistrationSession(tracker).apply { last?.let { carryOver(it, null) } }
    }
}
