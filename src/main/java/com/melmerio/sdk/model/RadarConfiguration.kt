/*
 * Groups settings whose defaults all leave the feature off: disabled, no API key, a zero geofence
 * limit and zero stopped-update intervals. Calling RadarConfiguration() with no arguments
 * therefore gives a complete off state, and copy can change single fields from there.
 */
package com.melmerio.sdk.model

data class RadarConfiguration(
    val isEnabled: Boolean = false,
    val radarApiKey: String? = null,
    val syncGeofenceLimit: Int = 0,
    val desiredStoppedUpdateInterval: Int = 0,
    val fastestStoppedUpdateInterval: Int = 0,
    val isGeoCappingToolEnabled: Boolean = false,
) {
    override fun toString(): String {
        return "RadarConfiguration(" +
                "isEnabled=$isEnabled, " +
                "radarApiKey=$radarApiKey, " +
                "syncGeofenceLimit=$syncGeofenceLimit, " +
                "desiredStoppedUpdateInterval=$desiredStoppedUpdateInterval, " +
                "fastestStoppedUpdateInterval=$fastestStoppedUpdateInterval, " +
                "isGeoCappingToolEnabled=$isGeoCappingToolEnabled" +
                ")"
    }

    /**
     * The empty companion lets other code declare extension functions on RadarConfiguration
     * itself.
     */
    companion object
}
