/*
 * Provides the offered countries, the suggested ones and the default country.
 */
package com.melretec.location.country.data

import com.melretec.core.Country

interface SupportedCountries {
    fun getCountries(): List<Country>
    fun getSuggestedCountries(): List<Country>
    fun getDefaultCountry(): Country
}
