/*
 * Maps one ad entry from the response JSON. trackingUrlBase and refreshInterval are typed
 * non-null, while tag data, banner size, bid price and currency are nullable and may be missing.
 * The keys BannerSize and bidprice break the camelCase pattern, so each @SerializedName must match
 * the JSON exactly.
 */
package com.melmerio.sdk.networking.advertising.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class AdResponse(
    @SerializedName("trackingUrlBase")
    val trackingUrlBase: String,
    @SerializedName("refreshInterval")
    val refreshInterval: Int,
    @SerializedName("tagData")
    val tagData: TagData?,
    @SerializedName("BannerSize")
    val bannerSize: BannerSize?,
    @SerializedName("bidprice")
    val bidPrice: Double?,
    @SerializedName("currency")
    val currency: String?
) {
    override fun toString(): String {
        return "AdResponse(" +
                "trackingUrlBase=$trackingUrlBase, " +
                "refreshInterval=$refreshInterval, " +
                "tagData=$tagData, " +
                "bannerSize=$bannerSize, " +
                "bidPrice=$bidPrice, " +
                "currency=$currency" +
                ")"
    }
}
