/*
 * Starts the leave-review follow-up screen for a scenario. attach and withScenario must both be
 * called before show, because both fields are lateinit. The activity is named by a class name
 * string, and the scenario travels as the leave_review_scenario extra.
 */
package it.jalvatia.android.ui.leavereview.flow

import android.app.Activity
import android.content.Intent
import it.jalvatia.android.ui.leavereview.LeaveReviewScenario

/** Opens the follow-up of a leave-review answer (LeaveReviewActivity) for its scenario. */
class LeaveReviewFlow {
    private lateinit var activity: Activity
    private lateinit var scenario: LeaveReviewScenario

    fun attach(activity: Activity) = apply { this.activity = activity }
    fun withScenario(scenario: LeaveReviewScenario) = apply { this.scenario = scenario }
    /**
     * Returns the same builder and sets nothing.
     */
    fun create() = this

    fun show() = activity.startActivity(
        Intent().setClassName(activity, LEAVE_REVIEW_ACTIVITY).putExtra("leave_review_scenario", scenario)
    )

    private companion object {
        const val LEAVE_REVIEW_ACTIVITY = "it.jalvatia.android.ui.leavereview.flow.LeaveReviewActivity"
    }
}
