package it.jalvatia.android.utils.bus

import it.jalvatia.android.utils.NetworkUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Whether the device is connected, as the screens that need the server ask it. */
class ConnectionEventBus {
    fun observeConnectionState(): Flow<Boolean> = flow { emit(NetworkUtils.isNetworkAvailable()) }
}
