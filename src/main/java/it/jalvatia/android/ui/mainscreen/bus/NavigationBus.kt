package it.jalvatia.android.ui.mainscreen.bus

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Whether the home screen's bottom navigation is in use (true) or covered by a discovery (false). */
object NavigationBus {
    private val state = MutableStateFlow(true)

    suspend fun publish(value: Boolean) = state.emit(value)

    fun observe(): StateFlow<Boolean> = state
}
