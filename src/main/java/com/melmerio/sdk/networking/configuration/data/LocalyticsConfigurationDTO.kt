/*
 * Holds the "ll" configuration section that Gson reads into
 * ConfigurationDTO.localyticsConfiguration.
 */
package com.melmerio.sdk.networking.configuration.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
internal class LocalyticsConfigurationDTO {
    @SerializedName("bridgeEnabled")
    var isLocalyticsBridgeEnabled = false
        private set

    /**
     * A val that starts true, unlike the bridge flag.
     */
    @SerializedName("dependentFromUserPermissions")
    val isDependentFromUserPermissions = true
}
