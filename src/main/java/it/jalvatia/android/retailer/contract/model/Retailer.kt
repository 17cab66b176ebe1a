package it.jalvatia.android.retailer.contract.model

import com.google.gson.JsonObject

data class Retailer(
    val id: Int,
    val name: String,
    val slug: String,
    val logoUrl: String?
) : java.io.Serializable {
    companion object {
        fun from(json: JsonObject) = Retailer(
            json["id"].asInt,
            json["name"].asString,
            json["slug"].asString,
            json["logoUrl"]?.takeUnless { it.isJsonNull }?.asString
        )
    }
}
