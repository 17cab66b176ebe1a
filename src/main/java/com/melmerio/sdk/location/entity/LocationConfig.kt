package com.melmerio.sdk.location.entity

import androidx.annotation.Keep

/**
 * Internal data class for location configuration.
 */
@Keep
internal data class LocationConfig (
    val isEnabled: Boolean,
    val apiKey: String,
    val syncGeofenceLimit: Int,
    val desiredStoppedUpdateInterval: Int,
    val fastestStoppedUpdateInterval: Int,
)
