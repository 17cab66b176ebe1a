/*
 * Holds the SDK's configuration as an immutable value built from a ConfigurationDTO. The
 * companion's fromDto copies the DTO's flags and maps each nested DTO section to its model type.
 * Where the logging or extras section is missing, it fills in all-false defaults instead of null.
 * Equality and hashing cover all fifteen properties, so two instances built from the same values
 * compare equal.
 */
package com.melmerio.sdk.model

import com.melmerio.sdk.networking.configuration.data.ConfigurationDTO

/**
 * After fromDto, advUnitMap, appId, the frequency cap, and the localytics and radar sections may
 * be null; loggingConfiguration and extras are nullable in type, but fromDto always sets them.
 */
internal class Configuration(
    val advUnitMap: Map<String, String>?,
    val appId: String?,
    val pushProximityFrequencyCap: PushProximityFrequencyCap?,
    val loggingConfiguration: LoggingConfiguration?,
    val isLocalyticsEnabled: Boolean,
    val isDeviceTrackingEnabled: Boolean,
    val isWhiteLabelingEnabled: Boolean,
    val isAdvDisplayEnabled: Boolean,
    val appType: Int,
    val isPushProximityEnabled: Boolean,
    val isPushBehavioralEnabled: Boolean,
    val streamFullyEnabled: Boolean,
    val localyticsConfiguration: LocalyticsConfiguration?,
    val radarConfiguration: RadarConfiguration?,
    val extras: ExtrasConfiguration?,
) {

    companion object {

        /**
         * Copies the DTO field by field; streamFullyEnabled is read from the DTO's
         * sessionTrackingEnabled, the only top-level flag whose name differs, and
         * LocalyticsConfiguration.fromDto returns null for a null localytics section.
         */
        fun fromDto(dto: ConfigurationDTO): Configuration = Configuration(
            streamFullyEnabled = dto.sessionTrackingEnabled,
            isLocalyticsEnabled = dto.isLocalyticsEnabled,
            isDeviceTrackingEnabled = dto.isDeviceTrackingEnabled,
            isWhiteLabelingEnabled = dto.isWhiteLabelingEnabled,
            isAdvDisplayEnabled = dto.isAdvDisplayEnabled,
            appType = dto.appType,
            isPushProximityEnabled = dto.isPushProximityEnabled,
            isPushBehavioralEnabled = dto.isPushBehavioralEnabled,
            appId = dto.appId,
            advUnitMap = dto.advUnitMap,
            localyticsConfiguration = LocalyticsConfiguration.fromDto(dto.localyticsConfiguration),
            pushProximityFrequencyCap = dto.pushProximityFrequencyCap?.takeIf { it.daily != null || it.weekly != null || it.monthly != null }?.let {
                // takeIf drops a cap whose daily, weekly and monthly values are all null, so the
                // field becomes null. If any one is set, all three are copied as they are: daily 3
                // with the others null gives dailyCap 3, weeklyCap null, monthlyCap null.
                PushProximityFrequencyCap(
                    dailyCap = it.daily,
                    weeklyCap = it.weekly,
                    monthlyCap = it.monthly,
                )
            },
            loggingConfiguration = dto.loggingConfiguration?.let {
                // A missing logging section becomes a configuration with errors, warnings and
                // method calls all disabled, never null.
                LoggingConfiguration(
                    isErrorEnabled = it.errors,
                    isWarningEnabled = it.warnings,
                    isMethodCallEnabled = it.methods,
                )
            } ?: LoggingConfiguration(
                isErrorEnabled = false,
                isMethodCallEnabled = false,
                isWarningEnabled = false
            ),
            radarConfiguration = dto.radarConfiguration?.let {
                // Radar settings are copied one to one and stay null when the DTO has no radar
                // section.
                RadarConfiguration(
                    isEnabled = it.isEnabled,
                    radarApiKey = it.radarApiKey,
                    syncGeofenceLimit = it.syncGeofenceLimit,
                    desiredStoppedUpdateInterval = it.desiredStoppedUpdateInterval,
                    fastestStoppedUpdateInterval = it.fastestStoppedUpdateInterval,
                    isGeoCappingToolEnabled = it.isGeoCappingToolEnabled
                )
            },
            extras = dto.extras?.let {
                // A missing extras section yields ExtrasConfiguration(), whose flags all default
                // to false; the DTO spells canTrackGeotriggers with a lower-case t.
                ExtrasConfiguration(
                    isTLEnabled = it.isTLEnabled,
                    isProximityCampaignOnline = it.isProximityCampaignOnline,
                    isPushDropEventEnabled = it.isPushDropEventEnabled,
                    forceSendEventsToTrackingLayer = it.forceSendEventsToTrackingLayer,
                    isUpEventTypeDisabled = it.isUpEventTypeDisabled,
                    canTrackGeoTriggers = it.canTrackGeotriggers,
                    canTrackRawLocation = it.canTrackRawLocation,
                    isDeduplicatorDisabled = it.isDeduplicatorDisabled,
                    isStEventTypeDisabled = it.isStEventTypeDisabled,
                    shouldBypassTrackingLayer = it.shouldBypassTrackingLayer
                )
            } ?: ExtrasConfiguration()
        )

    }

    /**
     * Compares every constructor property in turn; nested sections are compared with their own
     * equals, so the result for each depends on how that type defines equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Configuration) return false
        if (advUnitMap != other.advUnitMap) return false
        if (appId != other.appId) return false
        if (pushProximityFrequencyCap != other.pushProximityFrequencyCap) return false
        if (loggingConfiguration != other.loggingConfiguration) return false
        if (isLocalyticsEnabled != other.isLocalyticsEnabled) return false
        if (isDeviceTrackingEnabled != other.isDeviceTrackingEnabled) return false
        if (isWhiteLabelingEnabled != other.isWhiteLabelingEnabled) return false
        if (isAdvDisplayEnabled != other.isAdvDisplayEnabled) return false
        if (appType != other.appType) return false
        if (isPushProximityEnabled != other.isPushProximityEnabled) return false
        if (isPushBehavioralEnabled != other.isPushBehavioralEnabled) return false
        if (streamFullyEnabled != other.streamFullyEnabled) return false
        if (localyticsConfiguration != other.localyticsConfiguration) return false
        if (radarConfiguration != other.radarConfiguration) return false
        if (extras != other.extras) return false

        return true
    }

    /**
     * Folds the same properties equals checks, in declaration order, as result = 31 * result +
     * hash, using 0 for a null property. A property added to equals must also be added here, or
     * equal objects could hash differently.
     */
    override fun hashCode(): Int {
        var result = advUnitMap?.hashCode() ?: 0
        result = 31 * result + (appId?.hashCode() ?: 0)
        result = 31 * result + (pushProximityFrequencyCap?.hashCode() ?: 0)
        result = 31 * result + (loggingConfiguration?.hashCode() ?: 0)
        result = 31 * result + isLocalyticsEnabled.hashCode()
        result = 31 * result + isDeviceTrackingEnabled.hashCode()
        result = 31 * result + isWhiteLabelingEnabled.hashCode()
        result = 31 * result + isAdvDisplayEnabled.hashCode()
        // appType is an Int, so its value serves directly as its hash.
        result = 31 * result + appType
        result = 31 * result + isPushProximityEnabled.hashCode()
        result = 31 * result + isPushBehavioralEnabled.hashCode()
        result = 31 * result + streamFullyEnabled.hashCode()
        result = 31 * result + (localyticsConfiguration?.hashCode() ?: 0)
        result = 31 * result + (radarConfiguration?.hashCode() ?: 0)
        result = 31 * result + (extras?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "Configuration(advUnitMap=$advUnitMap, appId=$appId, pushProximityFrequencyCap=$pushProximityFrequencyCap, loggingConfiguration=$loggingConfiguration, isLocalyticsEnabled=$isLocalyticsEnabled, isDeviceTrackingEnabled=$isDeviceTrackingEnabled, isWhiteLabelingEnabled=$isWhiteLabelingEnabled, isAdvDisplayEnabled=$isAdvDisplayEnabled, appType=$appType, isPushProximityEnabled=$isPushProximityEnabled, isPushBehavioralEnabled=$isPushBehavioralEnabled, streamFullyEnabled=$streamFullyEnabled, localyticsConfiguration=$localyticsConfiguration, radarConfiguration=$radarConfiguration, extras=$extras)"

}
