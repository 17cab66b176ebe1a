package com.melretec.location.data.model

import com.melretec.location.position.LocationHandler

/** A place as it is tracked. */
data class TrackedLocation(val latitude: Double, val longitude: Double, val name: String?)

object UserLocationMapper {
    /** The place to track: the one given, named as the handler knows it when it has no name. */
    fun map(location: UserLocation, handler: LocationHandler) = TrackedLocation(
        location.latitude, location.longitude, location.displayName ?: handler.getCurrentLocation()?.displayName
    )
}
