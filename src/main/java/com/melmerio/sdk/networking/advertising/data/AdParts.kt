/*
 * Gson models for pieces of an ad request and response: creative data, banner size, custom
 * entries, app and device. @Keep stops code shrinking from removing or renaming them, and each
 * @SerializedName fixes its JSON key.
 */
package com.melmerio.sdk.networking.advertising.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/** The ad's creative: its source and the impression path (joined to trackingUrlBase). */
@Keep
internal data class TagData(
    @SerializedName("src") val src: String?,
    @SerializedName("impressionUrl") val impressionUrl: String?,
)

@Keep
internal data class BannerSize(
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
)

/** A custom key-value of the ad request. */
@Keep
internal data class Entry(
    @SerializedName("key") val key: String,
    @SerializedName("value") val value: String,
)

@Keep
internal data class App(
    @SerializedName("bundle") val bundle: String,
    @SerializedName("version") val version: String,
)

/**
 * The JSON key osv is read into osVersion, unlike the other fields, whose keys match their names.
 */
@Keep
internal data class Device(
    @SerializedName("os") val os: String,
    @SerializedName("osv") val osVersion: String,
    @SerializedName("make") val make: String,
    @SerializedName("model") val model: String,
    @SerializedName("carrier") val carrier: Carrier? = null,
)
