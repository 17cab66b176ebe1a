package it.jalvatia.android.data.remote

import com.melretec.core.Country
import it.jalvatia.android.DCApplication

/** A request to the program's server: the country it is for. */
class RemoteRequest private constructor(val country: Country) {

    /** The server answers only for the countries the app supports. */
    fun isSupported(): Boolean = country in DCApplication.getInstance().supportedCountries.getCountries()

    companion object {
        @JvmStatic
        fun build() = RemoteRequest(DCApplication.getInstance().country())
    }
}
