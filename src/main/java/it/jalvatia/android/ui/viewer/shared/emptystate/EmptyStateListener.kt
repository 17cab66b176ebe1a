package it.jalvatia.android.ui.viewer.shared.emptystate

import it.jalvatia.android.ui.common.customviews.emptystate.EmptyStatePresets

/** The screen behind a viewer's empty state: whether to show it, and its retry. */
interface EmptyStateListener {
    fun onEmptyStateShown(type: EmptyStatePresets.EmptyStateType)
    fun shouldShowEmptyState(type: EmptyStatePresets.EmptyStateType): Boolean
    fun onEmptyStateRetry()
}
