/*
 * Holds one battery reading; isLow is true only when the device is not charging and the percentage
 * is at most 20.
 */
package com.melmerio.sdk.battery.entity

import androidx.annotation.Keep

@Keep
internal data class BatteryInfo(
    val percentage: Float,
    val isCharging: Boolean,
    val chargingType: ChargingType?
) {

    val isLow: Boolean
        get() = !isCharging && percentage <= LOW_LEVEL

    companion object {
        const val LOW_LEVEL = 20.0
    }
}
