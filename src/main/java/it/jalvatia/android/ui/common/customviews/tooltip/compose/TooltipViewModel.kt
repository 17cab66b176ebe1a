/*
 * Holds a tooltip's visibility in Compose state, records a dismissal event when a visible tooltip
 * is closed, and hands the permanent opt-out to the preferences use case.
 */
package it.jalvatia.android.ui.common.customviews.tooltip.compose

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.dvc.tooltip.TooltipDismissType
import com.melretec.sftracker.dvc.tooltip.TooltipDismissedEvent

import it.jalvatia.android.data.local.preference.PreferencesUseCase

class TooltipViewModel(
    private val preferencesUseCase: PreferencesUseCase,
    private val tracker: BaseTracker
) : ViewModel() {

    private val visibleState = mutableStateOf(false)

    fun isVisible() = visibleState.value

    fun disableTooltip() {
        preferencesUseCase.disableTooltip()
    }

    @Synchronized
    fun dismiss(dismissType: TooltipDismissType) {
        // Dismissing an already hidden tooltip returns early, so repeated dismiss calls track just
        // one event per shown period.
        if (!isVisible()) return

        tracker.track(TooltipDismissedEvent(dismissType))
        setVisible(false)
    }

    fun setVisible(visible: Boolean) {
        visibleState.value = visible
    }
}
