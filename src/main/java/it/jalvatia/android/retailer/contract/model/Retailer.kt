/*
 * A parcelable retailer record, read from the server's JSON by from.
 */
package it.jalvatia.android.retailer.contract.model

import android.os.Parcelable
import com.google.gson.JsonObject
import kotlinx.parcelize.Parcelize

@Parcelize
data class Retailer(
    val id: Int,
    val name: String,
    val slug: String,
    val logoUrl: String?
) : Parcelable {
    companion object {
        /**
         * An absent or JSON-null logoUrl becomes null. The other three keys must be present and
         * non-null.
         */
        fun from(json: JsonObject) = Retailer(
            json["id"].asInt,
            json["name"].asString,
            json["slug"].asString,
            json["logoUrl"]?.takeUnless { it.isJsonNull }?.asString
        )
    }
}
