package com.melretec.location.position

import com.melretec.location.data.model.UserLocation

/** Keeps the user's position; load asks the locator for it again, starting from the one known. */
class LocationHandler(private val locator: suspend (UserLocation?) -> UserLocation) {
    @Volatile
    private var current: UserLocation? = null

    fun getCurrentLocation(): UserLocation? = current

    fun setCurrentLocation(location: UserLocation) {
        current = location
    }

    suspend fun load(): Result<UserLocation> = runCatching { locator(current).also { current = it } }
}
