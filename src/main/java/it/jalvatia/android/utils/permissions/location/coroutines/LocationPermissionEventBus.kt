package it.jalvatia.android.utils.permissions.location.coroutines

import it.jalvatia.android.utils.permissions.location.LocationPermissionSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** Requests for the location permission made by parts of the app that cannot ask themselves. */
object LocationPermissionEventBus {
    private val requests = MutableSharedFlow<LocationPermissionSource>(extraBufferCapacity = 1)

    fun requestPermission(source: LocationPermissionSource) {
        requests.tryEmit(source)
    }

    fun observeRequestPermission(): Flow<LocationPermissionSource> = requests
}
