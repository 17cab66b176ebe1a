package com.melmerio.sdk.model

import com.melmerio.sdk.networking.configuration.data.LocalyticsConfigurationDTO
import java.io.Serializable

/**
 * The private constructor and private setters mean instances only come from fromDto. The flags
 * cannot change afterwards.
 */
class LocalyticsConfiguration private constructor() : Serializable {

    /**
     * Check if localytics is dependent on user permissions
     */
    var isDependentFromUserPermission: Boolean = false
        private set

    /**
     * Check the status of localytics bridge, either enable or disable
     */
    var isLocalyticsBridgeEnabled: Boolean = false
        private set

    companion object {

        /**
         * Returns null when the DTO is absent. Otherwise it copies both flags once.
         */
        internal fun fromDto(dto: LocalyticsConfigurationDTO?): LocalyticsConfiguration? = dto?.let {
            LocalyticsConfiguration().apply {
                isDependentFromUserPermission = it.isDependentFromUserPermissions
                isLocalyticsBridgeEnabled = it.isLocalyticsBridgeEnabled
            }
        }

    }

}
