/*
 * Carries a city and coordinates that Gson reads from "lat" and "lng". It is built directly or
 * from an Android Address, and is printed as a query string or as display text.
 */
package es.galrobex.android.domain.entities

import android.location.Address
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserLocation(
        var city: String = "",
        @SerializedName("lat") var latitude: Double,
        @SerializedName("lng") var longitude: Double) : Serializable {


    /**
     * A missing locality becomes an empty string, so toString shows the coordinates instead.
     */
    constructor(address: Address) : this(address.locality ?: "", address.latitude, address.longitude)


    fun getUrlCoordinatesParams(): String {
        return "lat=$latitude&lng=$longitude"
    }

    override fun toString(): String {
        val builder = StringBuilder()
        if (!TextUtils.isEmpty(city)) {
            builder.append(city)
        } else {
            builder.append("$latitude, $longitude")
        }
        return builder.toString()
    }
}
