/*
 * Holds the "logging" switches, which default to false; unlike the sibling DTOs their setters are
 * public, so module code can change them.
 */
package com.melmerio.sdk.networking.configuration.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
internal class LoggingConfigurationDTO {
    @SerializedName("errors")
    var errors = false

    @SerializedName("warnings")
    var warnings = false

    @SerializedName("methods")
    var methods = false
}
