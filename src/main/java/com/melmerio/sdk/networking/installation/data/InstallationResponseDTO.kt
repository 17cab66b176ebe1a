/*
 * Holds the installation record returned by the server: the request's device, app and permission
 * fields plus server-set installationId, networkId, createdAt, updatedAt and locationAccuracy.
 * Gson maps them by @SerializedName, including installationID and networkID.
 */
package com.melmerio.sdk.networking.installation.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class InstallationResponseDTO(
    @SerializedName(value = "createdAt")
    val createdAt: String?,
    @SerializedName(value = "updatedAt")
    val updatedAt: String?,
    @SerializedName(value = "installationID")
    val installationId: String?,
    @SerializedName(value = "appBuild")
    val appBuild: String?,
    @SerializedName(value = "appVersion")
    val appVersion: String?,
    @SerializedName(value = "osVersion")
    val osVersion: String?,
    @SerializedName(value = "sdkVersion")
    val sdkVersion: String?,
    @SerializedName(value = "platform")
    val platform: String?,
    @SerializedName(value = "timezone")
    val timezone: String?,
    @SerializedName(value = "networkID")
    val networkId: String?,
    @SerializedName(value = "profilationPermission")
    val profilingPermission: Boolean?,
    @SerializedName(value = "notificationPermission")
    val notificationPermission: Boolean?,
    @SerializedName(value = "locationPermissionExtended")
    val locationPermissionExtended: String?,
    @SerializedName(value = "interestBasedAdvPermission")
    val interestBasedAdvPermission: Boolean?,
    @SerializedName(value = "locationAccuracy")
    val locationAccuracy: String?,
)
