/*
 * Holds a device's network record: creation and update timestamps, network id, device identifier
 * and the apps reported active on it. The companion converts between this model and
 * DeviceNetworkInfoDTO in both directions, mapping each ActiveApp to and from ActiveAppDTO by
 * bundleId alone. Equality and hashing cover all five properties, including the app list and its
 * order.
 */
package com.melmerio.sdk.model

import com.melmerio.sdk.networking.device.data.ActiveAppDTO
import com.melmerio.sdk.networking.device.data.DeviceNetworkInfoDTO

internal class DeviceNetworkInfo(
    val createdAt: String,
    val updatedAt: String,
    val networkId: String,
    val deviceIdentifier: String,
    val activeApps: List<ActiveApp>,
) {

    companion object {

        /**
         * A null activeApps list in the DTO becomes an empty list, so passing the result to toDto
         * produces an empty list rather than null.
         */
        fun fromDto(dto: DeviceNetworkInfoDTO) = DeviceNetworkInfo(
            createdAt = dto.createdAt,
            updatedAt = dto.updatedAt,
            deviceIdentifier = dto.deviceIdentifier,
            networkId = dto.networkId,
            activeApps = dto.activeApps?.map {
                ActiveApp(
                    bundleId = it.bundleId,
                )
            } ?: emptyList(),
        )

        /**
         * Builds a new DTO in which each app carries only its bundleId.
         */
        fun toDto(deviceNetworkInfo: DeviceNetworkInfo) = DeviceNetworkInfoDTO(
            createdAt = deviceNetworkInfo.createdAt,
            updatedAt = deviceNetworkInfo.updatedAt,
            deviceIdentifier = deviceNetworkInfo.deviceIdentifier,
            networkId = deviceNetworkInfo.networkId,
            activeApps = deviceNetworkInfo.activeApps.map {
                ActiveAppDTO(
                    bundleId = it.bundleId
                )
            }
        )

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceNetworkInfo) return false
        if (createdAt != other.createdAt) return false
        if (updatedAt != other.updatedAt) return false
        if (networkId != other.networkId) return false
        if (deviceIdentifier != other.deviceIdentifier) return false
        if (activeApps != other.activeApps) return false

        return true
    }

    /**
     * The list hash uses each ActiveApp's bundleId-based hash, so lists with the same bundle ids
     * in the same order hash alike.
     */
    override fun hashCode(): Int {
        var result = createdAt.hashCode()
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + networkId.hashCode()
        result = 31 * result + deviceIdentifier.hashCode()
        result = 31 * result + activeApps.hashCode()
        return result
    }

    override fun toString(): String = "DeviceNetworkInfo(createdAt=$createdAt, updatedAt=$updatedAt, networkId=$networkId, deviceIdentifier=$deviceIdentifier, activeApps=$activeApps)"
}
