package com.melmerio.streamfully

import com.melmerio.streamfully.events.StreamFullyEvent
import java.util.concurrent.TimeUnit

/**
 * A producer's handle on StreamFully: its events are stored and sent to the collector with the
 * producer's header (country, user).
 */
interface StreamFullyClient {
    fun process(event: StreamFullyEvent)
    fun process(events: List<StreamFullyEvent>)
    var country: String
    var profilingPermission: Boolean
    var user: User

    /** How long a running session gathers events before they are sent. */
    fun setTimeInterval(time: Long, timeUnit: TimeUnit)
}

/** Who the events are sent for (the header's cid). */
data class User(val id: String)
