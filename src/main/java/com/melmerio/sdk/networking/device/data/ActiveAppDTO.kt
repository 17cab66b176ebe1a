/*
 * Describes one active app by its bundle ID, as an element of DeviceNetworkInfoDTO.activeApps.
 */
package com.melmerio.sdk.networking.device.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
internal data class ActiveAppDTO(
    @SerializedName("bundleID")
    var bundleId: String,
)
