/*
 * Implements UserRepository as a thin pass-through over UserUtil, which holds the stored user
 * state: login data, privacy-policy acceptance, name, rut, photo, tooltip flags and last location.
 * Each method forwards straight to the matching UserUtil member and adds no caching or checks of
 * its own.
 */
package es.galrobex.android.data.repository

import android.content.Context
import android.location.Location
import es.galrobex.android.data.persistence.sharedPreferences.UserUtil
import es.galrobex.android.domain.entities.User
import es.galrobex.android.domain.entities.UserLoginData
import es.galrobex.android.domain.repository.UserRepository

class UserRepositoryImpl(
    private val context: Context,
    private val userUtil: UserUtil
) : UserRepository {

    override fun getLastLocation(): Location? {
        return userUtil.getLastLocation()
    }

    override fun saveUserData(userData: UserLoginData) {
        userUtil.saveUserData(userData)
    }

    override fun getUserData(): User {
        return userUtil.userData
    }

    override fun isLogged(): Boolean {
        return userUtil.isLogged
    }

    override fun logout() {
        userUtil.logout()
    }

    override fun isPrivacyPolicyAccepted(): Boolean {
        return userUtil.isPrivacyPolicyAccepted
    }

    override fun setPrivacyPolicyAccepted() {
        userUtil.setAcceptedPrivacyPolicy()
    }

    override fun setUserName(name: String) {
        userUtil.setUserName(name)
    }

    override fun getUserName(): String? {
        return userUtil.userName
    }

    /**
     * This is the only place the held Context is used; it is handed on to UserUtil together with
     * the rut.
     */
    override fun setRut(rut: String) {
        userUtil.setRut(context, rut)
    }

    override fun getRut(): String? {
        return userUtil.rut
    }

    override fun getUserPhoto(): String? {
        return userUtil.userPhoto
    }

    override fun hasUserPhoto(): Boolean {
        return userUtil.hasUserPhoto()
    }

    override fun setShowLoginTooltip() {
        userUtil.saveLoginTooltipShow()
    }

    override fun setShowLocationTooltip() {
        userUtil.saveLocationTooltipShow()
    }

    /**
     * A null location is passed on unchanged, so what getLastLocation returns afterwards depends
     * on how UserUtil stores it.
     */
    override fun setLastLocation(location: Location?) {
        userUtil.setLastLocation(location)
    }
}
