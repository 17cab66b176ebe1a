package it.jalvatia.android.viewer.contract.model.flyer

import android.os.Parcelable
import com.google.gson.JsonObject
import it.jalvatia.android.retailer.contract.model.Retailer
import kotlinx.parcelize.Parcelize

/**
 * A retailer's flyer as the server lists it. type: TYPE_PAGES (its pages), TYPE_S2S (the retailer's
 * site, browsed in the app) or TYPE_NEXT (a web flyer that takes the user's profiling consent).
 */
@Parcelize
data class Flyer(
    val id: Int,
    val title: String,
    val retailer: Retailer,
    val pageCount: Int,
    val type: Int = TYPE_PAGES
) : Parcelable {
    val retailerId: Int
        get() = retailer.id

    companion object {
        const val TYPE_PAGES = 0
        const val TYPE_S2S = 1
        const val TYPE_NEXT = 2

        fun from(json: JsonObject) = Flyer(
            json["id"].asInt,
            json["title"].asString,
            Retailer.from(json["retailer"].asJsonObject),
            json["pageCount"]?.asInt ?: 0,
            json["type"]?.asInt ?: TYPE_PAGES
        )
    }
}
