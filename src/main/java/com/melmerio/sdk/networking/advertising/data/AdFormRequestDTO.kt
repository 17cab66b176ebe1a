/*
 * Maps an ad request to a JSON object through Gson, using the @SerializedName keys rather than the
 * Kotlin names. Several keys differ from their properties, such as type for placementType, aid for
 * advertisingId and keyvalues for customData, so renaming a property is harmless but changing a
 * key is not. The object nests App and Device objects and an optional list of Entry values, while
 * advertisingId and customData may be null.
 */
package com.melmerio.sdk.networking.advertising.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal data class AdFormRequestDTO(
    @SerializedName("master_tag_id")
    val masterTagId: Int,
    @SerializedName("creative_dimensions")
    val creativeDimensions: List<String>,
    @SerializedName("version")
    val version: String,
    @SerializedName("accepted_languages")
    val acceptedLanguages: String,
    @SerializedName("type")
    val placementType: String,
    @SerializedName("aid")
    val advertisingId: String?,
    @SerializedName("sdk_version")
    val sdkVersion: String,
    @SerializedName("keyvalues")
    val customData: List<Entry>?,
    @SerializedName("app")
    val app: App,
    @SerializedName("device")
    val device: Device
) {
    override fun toString(): String {
        return "AdFormRequestDTO(" +
            "masterTagId=$masterTagId, " +
            "creativeDimensions=$creativeDimensions, " +
            "version=$version, " +
            "acceptedLanguages=$acceptedLanguages, " +
            "placementType=$placementType, " +
            "advertisingId=$advertisingId, " +
            "sdkVersion=$sdkVersion, " +
            "customData=$customData, "+
            "app=$app, " +
            "device=$device" +
            ")"
    }
}
