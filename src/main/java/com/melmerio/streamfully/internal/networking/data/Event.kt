/*
 * Single event serialized by Gson under two-letter JSON keys, with @Keep keeping the class through
 * code shrinking.
 */
package com.melmerio.streamfully.internal.networking.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Event(

    @SerializedName("et") var type: String,
    @SerializedName("ts") var timestamp: String,
    @SerializedName("ei") var identifier: String,
    @SerializedName("at") var attributes: Map<String, String>

)
