/*
 * Versioned batch of events with a header map, serialized by Gson under one-letter keys and kept
 * from shrinking.
 */
package com.melmerio.streamfully.internal.networking.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GroupOfEvents(

    @SerializedName("v") var version: String,
    @SerializedName("h") var header: Map<String, String>,
    @SerializedName("e") var events: List<Event>

)
