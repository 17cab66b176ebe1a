package com.melretec.location.data.model

/** Where the user is: coordinates and the name of the place shown to them. */
data class UserLocation(
    val latitude: Double,
    val longitude: Double,
    val displayName: String?,
    val source: LocationSource = LocationSource.SERVER
)
