/*
 * Setter and getter for a nullable country code, with an updateAlerts flag on set.
 */
package es.galrobex.android.domain.repository

interface CountryRepository {
    fun setCountry(countryCode: String?, updateAlerts: Boolean)
    fun getCountryCode(): String?
}
