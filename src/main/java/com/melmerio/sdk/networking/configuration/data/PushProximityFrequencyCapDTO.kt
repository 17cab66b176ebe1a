/*
 * Holds the daily, weekly and monthly caps from "pushProximityFrequencyCap".
 */
package com.melmerio.sdk.networking.configuration.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
internal class PushProximityFrequencyCapDTO {
    /**
     * Nullable, so a missing key stays null and can be told apart from a cap of 0.
     */
    @SerializedName("daily")
    var daily: Int? = null
        private set

    @SerializedName("weekly")
    var weekly: Int? = null
        private set

    @SerializedName("monthly")
    var monthly: Int? = null
        private set
}
