package it.jalvatia.android.viewer.contract.model.flyer

import com.google.gson.JsonObject
import it.jalvatia.android.retailer.contract.model.Retailer

/** A retailer's flyer as the server lists it. */
data class Flyer(
    val id: Int,
    val title: String,
    val retailer: Retailer,
    val pageCount: Int
) {
    companion object {
        fun from(json: JsonObject) = Flyer(
            json["id"].asInt,
            json["title"].asString,
            Retailer.from(json["retailer"].asJsonObject),
            json["pageCount"]?.asInt ?: 0
        )
    }
}
