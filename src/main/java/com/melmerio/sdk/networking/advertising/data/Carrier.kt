/*
 * Holds a carrier name and two integer codes under the keys mcc and mnc, each nullable.
 */
package com.melmerio.sdk.networking.advertising.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class Carrier(
    @SerializedName("name")
    val name: String?,
    @SerializedName("mcc")
    val mcc: Int?,
    @SerializedName("mnc")
    val mnc: Int?
) {
    /**
     * Lists the three fields in name=value form, in declaration order.
     */
    override fun toString(): String {
        return "Carrier(" +
                "name=$name, " +
                "mcc=$mcc, " +
                "mnc=$mnc" +
                ")"
    }
}
