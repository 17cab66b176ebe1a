package it.jalvatia.android.utils.location

import com.melretec.core.Country
import com.melretec.location.data.model.UserLocation
import it.jalvatia.android.DCApplication
import it.jalvatia.android.analytics.install.InstallAnalytics

/** Who and where the client is, for the servers: installation, country and the user's position. */
data class ClientInfo(val installId: String, val country: String, val location: UserLocation?)

/** Reads the user's position and the client's identity from the program's state. */
class LocationPositionFactory private constructor(private val app: DCApplication) {

    /** The country the user chose. */
    val country: Country?
        get() = app.country()

    fun userLocation(): UserLocation? = app.locationHandler.getCurrentLocation()

    fun clientInfo(): ClientInfo? = ClientInfo(InstallAnalytics.installId(), app.country().code, userLocation())

    companion object {
        @JvmStatic
        fun create() = LocationPositionFactory(DCApplication.getInstance())
    }
}
