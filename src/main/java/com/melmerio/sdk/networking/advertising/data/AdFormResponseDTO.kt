/*
 * Wraps the top-level JSON object, whose single adServing key holds the served-ad payload.
 */
package com.melmerio.sdk.networking.advertising.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class AdFormResponseDTO(
    @SerializedName("adServing")
    val adServing: AdServing
) {
    override fun toString(): String {
        return "AdFormResponseDTO(adServing=$adServing)"
    }
}
