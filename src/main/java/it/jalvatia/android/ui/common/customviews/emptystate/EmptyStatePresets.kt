package it.jalvatia.android.ui.common.customviews.emptystate

object EmptyStatePresets {
    enum class EmptyStateTheme { EMPTY_STATE_THEME_LIGHT, EMPTY_STATE_THEME_DARK }
}
