package it.jalvatia.android.ui.leavereview

import it.jalvatia.android.data.local.preference.appPreferences

/** The user's answers to "do you like the app?". */
interface LeaveReviewListener {
    fun onLike()
    fun onUnlike()
    fun onDismiss()
}

enum class LeaveReviewScenario { POSITIVE, NEGATIVE }

/** Counts the leave-review prompts the user closed, so it is not asked again too soon. */
class LeaveReviewSessionHandler {
    enum class Action { CLOSE }

    suspend fun onAction(action: Action) {
        val key = "leave_review_${action.name.lowercase()}"
        appPreferences().edit().putInt(key, appPreferences().getInt(key, 0) + 1).apply()
    }
}
