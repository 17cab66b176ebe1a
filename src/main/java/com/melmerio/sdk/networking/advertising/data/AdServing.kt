/*
 * Sits between AdFormResponseDTO and AdResponse, holding a version string and an ad that may be
 * null.
 */
package com.melmerio.sdk.networking.advertising.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class AdServing(
    @SerializedName("version")
    val version: String,
    @SerializedName("ad")
    val adResponse: AdResponse?
) {
    override fun toString(): String {
        return "AdServing(version=$version, adResponse=$adResponse)"
    }
}
