package com.melretec.location.data.model

/** How the user's place stands against where the device is. */
sealed class LocationState {
    /** A named area: a city or the region it lies in. */
    data class Area(private val name: String?) {
        fun displayName(): String = name.orEmpty()
    }

    /** The app may read only the approximate position. */
    object NoPreciseLocation : LocationState()

    /** The device is this far from the user's place. */
    data class DistanceLocation(private val meters: Int, private val city: Area, private val province: Area) : LocationState() {
        fun distanceMeters() = meters
        fun city() = city
        fun province() = province
    }

    /** Nothing to tell: no place, no position, or the device is at the place. */
    object UnknownLocation : LocationState()
}
