package it.jalvatia.android.retailer.contract.model

import android.os.Parcelable
import com.google.gson.JsonObject
import kotlinx.parcelize.Parcelize

/** A store of a retailer, with its distance from the user in km. */
@Parcelize
data class Store(
    val id: Int,
    val retailer: Retailer,
    val title: String,
    val street: String,
    val city: String,
    val distance: Double
) : Parcelable {
    companion object {
        fun from(json: JsonObject, retailer: Retailer) = Store(
            json["id"].asInt,
            retailer,
            json["title"].asString,
            json["street"].asString,
            json["city"].asString,
            json["distanceKm"].asDouble
        )
    }
}
