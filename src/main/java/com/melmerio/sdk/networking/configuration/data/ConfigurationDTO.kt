/*
 * Holds the configuration payload that Gson builds from JSON, with nested objects for extras,
 * logging, the "ll" and "rdr" sections and push-proximity caps. Properties have private setters or
 * are vals, so Kotlin callers only read them while Gson writes the fields by reflection. @Keep
 * stops the shrinker from stripping or renaming members, and each @SerializedName pins the JSON
 * key.
 */
package com.melmerio.sdk.networking.configuration.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.util.TreeMap

@Keep
internal class ConfigurationDTO {
    @SerializedName("updatedAt")
    var updatedAt: String? = null
        private set

    @SerializedName("createdAt")
    var createdAt: String? = null
        private set

    @SerializedName("publisherKey")
    var publisherKey: String? = null
        private set

    /**
     * Read from the numeric "type" key; it stays 0 when that key is absent.
     */
    @SerializedName("type")
    var appType = 0
        private set

    @SerializedName("appID")
    var appId: String? = null
        private set

    @SerializedName("bundleID")
    var bundleId: String? = null
        private set

    @SerializedName("retryInterval")
    var retryInterval = 0
        private set

    @SerializedName("whiteLabelingEnabled")
    var isWhiteLabelingEnabled = false
        private set

    @SerializedName("firebaseEnabled")
    var isFirebaseEnabled = false
        private set

    @SerializedName("llEnabled")
    var isLocalyticsEnabled = false
        private set

    @SerializedName("deviceTrackingEnabled")
    var isDeviceTrackingEnabled = false
        private set

    @SerializedName("displayOfferEnabled")
    val isAdvDisplayEnabled = true

    @SerializedName("sessionTrackingEnabled")
    var sessionTrackingEnabled = false
        private set

    @SerializedName("pushProximityEnabled")
    var isPushProximityEnabled = false
        private set

    @SerializedName("pushBehavioralEnabled")
    var isPushBehavioralEnabled = false
        private set

    @SerializedName("adUnits")
    var advUnitMap: TreeMap<String, String>? = null
        private set

    @SerializedName("extras")
    var extras: ExtrasDTO? = null
        private set

    @SerializedName("logging")
    var loggingConfiguration: LoggingConfigurationDTO? = null
        private set

    @SerializedName("ll")
    var localyticsConfiguration: LocalyticsConfigurationDTO? = null
        private set

    @SerializedName("rdr")
    var radarConfiguration: RadarDTO? = null
        private set

    @SerializedName("pushProximityFrequencyCap")
    var pushProximityFrequencyCap: PushProximityFrequencyCapDTO? = null
        private set
}
