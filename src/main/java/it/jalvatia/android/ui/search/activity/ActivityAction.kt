package it.jalvatia.android.ui.search.activity

/** What the search screen is asked to do with its search field. */
enum class ActivityAction {
    HIDE_KEYBOARD,
    HIDE_KEYBOARD_AND_DISABLE_SEARCH,
    ENABLE_SEARCH,
    CLEAR_SEARCH,
    REQUEST_FOCUS_ON_SEARCH_VIEW
}
