package com.melmerio.streamfully.events

import androidx.annotation.Keep

/**
 * An event processed by StreamFully, made of an event type and its string attributes.
 */
@Keep
interface StreamFullyEvent {

    fun getEventType(): String

    /**
     * Values are strings only, so callers must convert other types first.
     */
    fun getAttributes(): Map<String, String>

}
