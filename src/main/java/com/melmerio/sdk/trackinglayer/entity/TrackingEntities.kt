package com.melmerio.sdk.trackinglayer.entity

import com.melmerio.streamfully.events.StreamFullyEvent

/** An event of the tracking layer: its name, parameters and time (ms); StreamFully sends it. */
data class TrackingEvent(val name: String, val params: Map<String, String>, val timestamp: Long) : StreamFullyEvent {
    override fun getEventType() = name
    override fun getAttributes() = params
}

enum class TLEventType(val eventName: String) {
    OPT_IN("opt_in"),
    NOTIFICATION("notification"),
    SESSION("session"),
}

enum class TLNotificationEventType(val value: String) { RECEIVED("received"), VIEWED("viewed") }

enum class TLVendorType(val value: String) { MELMERIO("melmerio"), LOCALYTICS("localytics") }
