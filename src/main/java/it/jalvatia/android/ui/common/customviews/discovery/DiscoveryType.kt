package it.jalvatia.android.ui.common.customviews.discovery

import android.view.View

/**
 * What a discovery highlights and what its actions do: the button (primary), a touch on the
 * highlighted element (secondary) and a tap outside it (tertiary).
 */
sealed class DiscoveryType(
    private val view: View,
    private val onPrimaryAction: () -> Unit,
    private val onSecondaryAction: () -> Unit,
    private val onTertiaryAction: () -> Unit
) {
    fun view() = view
    fun onClick() = onPrimaryAction
    fun onTouch() = onSecondaryAction
    fun onDismiss() = onTertiaryAction

    /** A rectangle around an action of the screen. */
    class ActionDiscovery(view: View, onPrimaryAction: () -> Unit, onSecondaryAction: () -> Unit, onTertiaryAction: () -> Unit) :
        DiscoveryType(view, onPrimaryAction, onSecondaryAction, onTertiaryAction)

    /** Circles around a bottom bar item. */
    class HighlightDiscovery(view: View, onPrimaryAction: () -> Unit, onSecondaryAction: () -> Unit, onTertiaryAction: () -> Unit) :
        DiscoveryType(view, onPrimaryAction, onSecondaryAction, onTertiaryAction)
}
