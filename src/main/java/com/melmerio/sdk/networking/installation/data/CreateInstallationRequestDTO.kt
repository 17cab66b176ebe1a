/*
 * Describes the JSON body sent to create an installation: device, app, OS and SDK identifiers,
 * timezone and the user's permission choices. Gson writes each property under its @SerializedName
 * key, so profilingPermission goes out as profilationPermission.
 */
package com.melmerio.sdk.networking.installation.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every property is non-null, so every key is written; locationPermissionExtended is a String
 * while the other permissions are Booleans.
 */
@Keep
internal data class CreateInstallationRequestDTO(
    @SerializedName(value = "deviceIdentifier")
    val deviceIdentifier: String,
    @SerializedName(value = "appBuild")
    val appBuild: String,
    @SerializedName(value = "appVersion")
    val appVersion: String,
    @SerializedName(value = "osVersion")
    val osVersion: String,
    @SerializedName(value = "sdkVersion")
    val sdkVersion: String,
    @SerializedName(value = "platform")
    val platform: String,
    @SerializedName(value = "timezone")
    val timezone: String,
    @SerializedName(value = "profilationPermission")
    val profilingPermission: Boolean,
    @SerializedName(value = "notificationPermission")
    val notificationPermission: Boolean,
    @SerializedName(value = "locationPermissionExtended")
    val locationPermissionExtended: String,
    @SerializedName(value = "interestBasedAdvPermission")
    val interestBasedAdvPermission: Boolean
)
