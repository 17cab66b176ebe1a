/*
 * Carries the boolean switches from the configuration's "extras" object, which Gson fills into
 * ConfigurationDTO.extras. Each flag defaults to false when its key is missing and has a private
 * setter, so Kotlin code cannot change it.
 */
package com.melmerio.sdk.networking.configuration.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
internal class ExtrasDTO {
    /**
     * The JSON key is a disable switch, so true here means the deduplicator is off.
     */
    @SerializedName("disableDeduplicator")
    var isDeduplicatorDisabled = false
        private set

    @SerializedName("pushDropEventEnabled")
    var isPushDropEventEnabled = false
        private set

    @SerializedName("stEventTypeDisabled")
    var isStEventTypeDisabled = false
        private set

    @SerializedName("upEventTypeDisabled")
    var isUpEventTypeDisabled = false
        private set

    @SerializedName("tlEnabled")
    var isTLEnabled = false
        private set

    @SerializedName("forceSendEventsTL")
    var forceSendEventsToTrackingLayer = false
        private set

    @SerializedName("shouldBypassTL")
    var shouldBypassTrackingLayer = false
        private set

    @SerializedName("prxCampaignOnline")
    var isProximityCampaignOnline = false
        private set

    @SerializedName("tlRawLocEnabled")
    var canTrackRawLocation = false
        private set

    @SerializedName("tlGeotrigEnabled")
    var canTrackGeotriggers = false
        private set
}
