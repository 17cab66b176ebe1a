package it.jalvatia.android.data.bus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** Whether the program's server has answered it: until then the screens that list its data wait. */
object EventBus {
    private val apiEngineSetUp = MutableStateFlow(false)

    fun publish(setUp: Boolean) {
        apiEngineSetUp.value = setUp
    }

    fun events(): Flow<Boolean> = apiEngineSetUp
}
