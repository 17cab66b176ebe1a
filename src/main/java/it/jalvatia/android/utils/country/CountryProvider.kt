package it.jalvatia.android.utils.country

import com.melretec.core.Country
import it.jalvatia.android.DCApplication

/** The country the user chose in the first steps. */
class CountryProvider private constructor(private val app: DCApplication) {
    fun currentCountryData(): Country = app.country()

    companion object {
        @JvmStatic
        fun getInstance() = CountryProvider(DCApplication.getInstance())
    }
}
