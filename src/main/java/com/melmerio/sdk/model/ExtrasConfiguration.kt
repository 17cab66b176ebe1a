/*
 * Groups ten independent Boolean switches taken from the extras section of a ConfigurationDTO.
 * Each defaults to false, so ExtrasConfiguration() means every switch is off.
 * Configuration.fromDto fills it from the DTO or falls back to that all-false instance. equals and
 * hashCode both cover all ten flags, so instances with the same switches compare and hash alike.
 */
package com.melmerio.sdk.model

/**
 * Named defaults let a caller set only the flags it needs; ExtrasConfiguration(canTrackRawLocation
 * = true) leaves the other nine false.
 */
class ExtrasConfiguration(
    val isTLEnabled: Boolean = false,
    val isProximityCampaignOnline: Boolean = false,
    val forceSendEventsToTrackingLayer: Boolean = false,
    val isDeduplicatorDisabled: Boolean = false,
    val canTrackGeoTriggers: Boolean = false,
    val canTrackRawLocation: Boolean = false,
    val isUpEventTypeDisabled: Boolean = false,
    val isStEventTypeDisabled: Boolean = false,
    val shouldBypassTrackingLayer: Boolean = false,
    val isPushDropEventEnabled: Boolean = false,
) {

    companion object {}

    /**
     * Checks the flags one by one in declaration order and returns false at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExtrasConfiguration) return false
        if (isTLEnabled != other.isTLEnabled) return false
        if (isProximityCampaignOnline != other.isProximityCampaignOnline) return false
        if (forceSendEventsToTrackingLayer != other.forceSendEventsToTrackingLayer) return false
        if (isDeduplicatorDisabled != other.isDeduplicatorDisabled) return false
        if (canTrackGeoTriggers != other.canTrackGeoTriggers) return false
        if (canTrackRawLocation != other.canTrackRawLocation) return false
        if (isUpEventTypeDisabled != other.isUpEventTypeDisabled) return false
        if (isStEventTypeDisabled != other.isStEventTypeDisabled) return false
        if (shouldBypassTrackingLayer != other.shouldBypassTrackingLayer) return false
        if (isPushDropEventEnabled != other.isPushDropEventEnabled) return false

        return true
    }

    /**
     * Folds the ten Boolean hashes with the multiplier 31 in declaration order; a flag added to
     * equals must be added here as well.
     */
    override fun hashCode(): Int {
        var result = isTLEnabled.hashCode()
        result = 31 * result + isProximityCampaignOnline.hashCode()
        result = 31 * result + forceSendEventsToTrackingLayer.hashCode()
        result = 31 * result + isDeduplicatorDisabled.hashCode()
        result = 31 * result + canTrackGeoTriggers.hashCode()
        result = 31 * result + canTrackRawLocation.hashCode()
        result = 31 * result + isUpEventTypeDisabled.hashCode()
        result = 31 * result + isStEventTypeDisabled.hashCode()
        result = 31 * result + shouldBypassTrackingLayer.hashCode()
        result = 31 * result + isPushDropEventEnabled.hashCode()
        return result
    }

    override fun toString(): String = "ExtrasConfiguration(isTLEnabled=$isTLEnabled, isProximityCampaignOnline=$isProximityCampaignOnline, forceSendEventsToTrackingLayer=$forceSendEventsToTrackingLayer, isDeduplicatorDisabled=$isDeduplicatorDisabled, canTrackGeoTriggers=$canTrackGeoTriggers, canTrackRawLocation=$canTrackRawLocation, isUpEventTypeDisabled=$isUpEventTypeDisabled, isStEventTypeDisabled=$isStEventTypeDisabled, shouldBypassTrackingLayer=$shouldBypassTrackingLayer, isPushDropEventEnabled=$isPushDropEventEnabled)"
}
