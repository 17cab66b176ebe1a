/*
 * Describes a device's network record, with timestamps, identifiers and the apps active on it; as
 * a data class it gets value equality and copy.
 */
package com.melmerio.sdk.networking.device.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
internal data class DeviceNetworkInfoDTO(
    @SerializedName("createdAt")
    var createdAt: String,
    @SerializedName("updatedAt")
    var updatedAt: String,
    @SerializedName("deviceIdentifier")
    var deviceIdentifier: String,
    @SerializedName("networkID")
    var networkId: String,
    @SerializedName("activeApps")
    var activeApps: List<ActiveAppDTO>?,
)
