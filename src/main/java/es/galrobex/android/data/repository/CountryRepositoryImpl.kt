/*
 * Delegates reading and changing the country code to CountryUtil, passing the stored context each
 * time.
 */
package es.galrobex.android.data.repository

import android.content.Context
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.domain.repository.CountryRepository

class CountryRepositoryImpl(private val context: Context, private val countryUtil: CountryUtil): CountryRepository {
    override fun getCountryCode(): String? {
        return CountryUtil.getCountryCode(context)
    }

    override fun setCountry(countryCode: String?, updateAlerts: Boolean) {
        CountryUtil.setCountry(context, countryCode, updateAlerts)
    }
}
