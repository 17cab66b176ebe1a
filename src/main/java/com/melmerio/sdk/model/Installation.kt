package com.melmerio.sdk.model

/**
 * Every field is optional and defaults to null, so an installation can be built with only the
 * values known so far.
 */
internal class Installation(
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val installationId: String? = null,
    val networkId: String? = null,
    val appBuild: String? = null,
    val appVersion: String? = null,
    val osVersion: String? = null,
    val sdkVersion: String? = null,
    val platform: String? = null,
    val timezone: String? = null,
    val notificationPermission: Boolean? = null,
    val profilingPermission: Boolean? = null,
    val locationPermissionExtended: String? = null,
    val interestBasedAdvPermission: Boolean? = null,
    val locationAccuracy: String? = null,
) {

    companion object

    /**
     * Identity rests on networkId and installationId only. Timestamps, versions and permissions
     * are ignored, and two instances with both ids null compare equal.
     */
    override fun equals(other: Any?): Boolean = other is Installation
                && networkId == other.networkId
                && installationId == other.installationId

    override fun hashCode(): Int {
        var result = createdAt.hashCode()
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + (installationId?.hashCode() ?: 0)
        result += (networkId?.hashCode() ?: 0)
        result = 31 * result + (appBuild?.hashCode() ?: 0)
        result = 31 * result + (appVersion?.hashCode() ?: 0)
        result = 31 * result + (osVersion?.hashCode() ?: 0)
        result = 31 * result + (sdkVersion?.hashCode() ?: 0)
        result = 31 * result + (platform?.hashCode() ?: 0)
        result = 31 * result + (timezone?.hashCode() ?: 0)
        result = 31 * result + (notificationPermission?.hashCode() ?: 0)
        result = 31 * result + (profilingPermission?.hashCode() ?: 0)
        result = 31 * result + (locationPermissionExtended?.hashCode() ?: 0)
        result = 31 * result + (interestBasedAdvPermission?.hashCode() ?: 0)
        result = 31 * result + (locationAccuracy?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "Installation(createdAt=$createdAt, updatedAt=$updatedAt, installationId=$installationId, networkId=$networkId, appBuild=$appBuild, appVersion=$appVersion, osVersion=$osVersion, sdkVersion=$sdkVersion, platform=$platform, timezone=$timezone, notificationPermission=$notificationPermission, profilingPermission=$profilingPermission, locationPermissionExtended=$locationPermissionExtended, interestBasedAdvPermission=$interestBasedAdvPermission, locationAccuracy=$locationAccuracy)"
}
