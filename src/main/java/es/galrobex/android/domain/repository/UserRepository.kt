/*
 * Session and profile contract covering login state, name, photo, rut, privacy acceptance, tooltip
 * flags and last known Location, all synchronous.
 */
package es.galrobex.android.domain.repository

import android.location.Location
import es.galrobex.android.domain.entities.User
import es.galrobex.android.domain.entities.UserLoginData

interface UserRepository {
    fun isLogged(): Boolean
    fun getUserName(): String?
    fun getUserPhoto(): String?
    fun hasUserPhoto(): Boolean
    fun getRut(): String?
    fun setRut(rut: String)
    fun setUserName(name: String)
    fun setPrivacyPolicyAccepted()
    fun getUserData(): User
    /**
     * Takes UserLoginData, while getUserData returns the separate domain User type.
     */
    fun saveUserData(userData: UserLoginData)
    fun logout()
    fun isPrivacyPolicyAccepted(): Boolean
    fun setShowLoginTooltip()
    fun setShowLocationTooltip()
    /**
     * Accepts null, and getLastLocation may likewise return null.
     */
    fun setLastLocation(location: Location?)
    fun getLastLocation(): Location?
}
