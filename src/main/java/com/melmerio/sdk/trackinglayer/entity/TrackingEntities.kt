package com.melmerio.sdk.trackinglayer.entity

/** An event of the tracking layer: its name, parameters and time (ms). */
data class TrackingEvent(val name: String, val params: Map<String, String>, val timestamp: Long)

enum class TLEventType(val eventName: String) {
    OPT_IN("opt_in"),
    NOTIFICATION("notification"),
    SESSION("session"),
}

enum class TLNotificationEventType(val value: String) { RECEIVED("received"), VIEWED("viewed") }

enum class TLVendorType(val value: String) { MELMERIO("melmerio"), LOCALYTICS("localytics") }
