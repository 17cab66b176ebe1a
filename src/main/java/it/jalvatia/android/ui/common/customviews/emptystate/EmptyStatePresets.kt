package it.jalvatia.android.ui.common.customviews.emptystate

import es.galrobex.android.R

object EmptyStatePresets {
    enum class EmptyStateTheme { EMPTY_STATE_THEME_LIGHT, EMPTY_STATE_THEME_DARK }

    /** The kinds of empty state; index is the position of its preset in buildStates and the value of the view's XML attribute. */
    enum class EmptyStateType(val index: Int) {
        EMPTY_STATE_NO_CONTENT(0),
        EMPTY_STATE_API_ERROR(1);

        companion object {
            fun fromIndex(index: Int): EmptyStateType = values().firstOrNull { it.index == index } ?: EMPTY_STATE_NO_CONTENT
        }
    }

    /** The preset of each type, by index. */
    fun buildStates(): Array<EmptyState> = arrayOf(
        EmptyState(R.drawable.artwork_emptystate_search, R.string.empty_state_no_content_title, R.string.empty_state_no_content_message, R.string.empty_state_button),
        EmptyState(R.drawable.artwork_error, R.string.empty_state_api_error_title, R.string.empty_state_api_error_message, R.string.empty_state_button)
    )
}
