package it.jalvatia.android.session.coroutines

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/** Which of the user's first sessions is running: each one has its own event on the home screen. */
enum class SessionState { NONE, FIRST, SECOND, THIRD }

object SequentialEventBus {
    private val state = MutableStateFlow(SessionState.NONE)

    fun publish(sessionState: SessionState) {
        state.value = sessionState
    }

    fun sessionFirst(): Flow<Boolean> = state.map { it == SessionState.FIRST }
    fun sessionSecond(): Flow<Boolean> = state.map { it == SessionState.SECOND }
    fun sessionThird(): Flow<Boolean> = state.map { it == SessionState.THIRD }
}
