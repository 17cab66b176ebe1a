package com.melmerio.sdk.networking.configuration.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** The configuration's "rdr" object: Radar, the location provider of proximity push. */
@Keep
internal class RadarDTO(
    @SerializedName("enabled") val isEnabled: Boolean = false,
    @SerializedName("apiKey") val radarApiKey: String? = null,
    @SerializedName("syncGeofenceLimit") val syncGeofenceLimit: Int = 0,
    @SerializedName("desiredStoppedUpdateInterval") val desiredStoppedUpdateInterval: Int = 0,
    @SerializedName("fastestStoppedUpdateInterval") val fastestStoppedUpdateInterval: Int = 0,
    @SerializedName("geoCappingToolEnabled") val isGeoCappingToolEnabled: Boolean = false,
)
