/*
 * Carries three nullable caps (daily, weekly and monthly) as one value object.
 */
package com.melmerio.sdk.model

data class PushProximityFrequencyCap(
    val dailyCap: Int?,
    val weeklyCap: Int?,
    val monthlyCap: Int?,
) {
    /**
     * Prints short labels such as daily= rather than the property names.
     */
    override fun toString(): String {
        return "PushProximityFrequencyCap(daily=$dailyCap, weekly=$weeklyCap, monthly=$monthlyCap)"
    }

    companion object
}
