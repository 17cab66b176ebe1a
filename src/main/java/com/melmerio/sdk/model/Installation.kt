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

    /** The installation's ids under the names the SDK's events use. */
    val cid: String? get() = installationId
    val nid: String? get() = networkId

    companion object {}

    /**
     * Identity rests on networkId and installationId only, in equals and hashCode alike.
     * Timestamps, versions and permissions are ignored, and two instances with both ids null
     * compare equal.
     */
    override fun equals(other: Any?): Boolean = other is Installation
                && networkId == other.networkId
                && installationId == other.installationId

    override fun hashCode(): Int {
        var result = installationId?.hashCode() ?: 0
        result = 31 * result + (networkId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "Installation(createdAt=$createdAt, updatedAt=$updatedAt, installationId=$installationId, networkId=$networkId, appBuild=$appBuild, appVersion=$appVersion, osVersion=$osVersion, sdkVersion=$sdkVersion, platform=$platform, timezone=$timezone, notificationPermission=$notificationPermission, profilingPermission=$profilingPermission, locationPermissionExtended=$locationPermissionExtended, interestBasedAdvPermission=$interestBasedAdvPermission, locationAccuracy=$locationAccuracy)"
}
