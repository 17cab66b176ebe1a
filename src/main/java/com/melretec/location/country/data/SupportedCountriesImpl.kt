/*
 * Returns fixed country lists: five supported countries, Spain and Mexico as suggestions, and
 * Spain as the default; each call builds a new list.
 */
package com.melretec.location.country.data

import com.melretec.core.Country
import javax.inject.Inject

class SupportedCountriesImpl @Inject constructor() : SupportedCountries {

    override fun getCountries(): List<Country> =
        listOf(Country.MEX, Country.ESP, Country.CHL, Country.COL, Country.SWE)

    override fun getSuggestedCountries(): List<Country> =
        listOf(Country.ESP, Country.MEX)

    override fun getDefaultCountry(): Country = Country.ESP
}
