/*
 * Persists the signed-in user's profile, the last known location, tooltip flags and privacy-policy
 * consent in one private SharedPreferences file. Every write goes through an editor committed with
 * apply(). saveUserData and setUserName set the stored name, and logout clears the identity keys,
 * so isLogged flips between true and false with those calls.
 */
package es.galrobex.android.data.persistence.sharedPreferences

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import com.google.gson.Gson
import es.galrobex.android.domain.entities.Event
import es.galrobex.android.domain.entities.User
import es.galrobex.android.domain.entities.UserLoginData

class UserUtil(context: Context) {
    private val mPreferences: SharedPreferences = context.getSharedPreferences(PREFERENCE_ID, Context.MODE_PRIVATE)

    /**
     * If no name is stored, this returns the fixed placeholder string rather than null.
     */
    val userName: String?
        get() = mPreferences.getString(PREF_NAME, "[·_·]")

    val rut: String?
        get() = mPreferences.getString(PREF_RUT, "")

    /**
     * Login state is the presence of the name key alone, so setUserName by itself also makes the
     * user count as logged in.
     */
    val isLogged: Boolean
        get() = mPreferences.contains(PREF_NAME)

    /**
     * Missing keys become null fields; the id slot holds the email that saveUserData wrote under
     * PREF_ID.
     */
    val userData: User
        get() = User(mPreferences.getString(PREF_ID, null),
                mPreferences.getString(PREF_NAME, null),
                mPreferences.getString(PREF_PHOTO, null),
                mPreferences.getString(PREF_RUT, null))

    val userPhoto: String?
        get() = mPreferences.getString(PREF_PHOTO, null)

    val isPrivacyPolicyAccepted: Boolean
        get() = mPreferences.getBoolean(PREF_ACCEPTED_PRIVACY_POLICY, false)

    /**
     * putString with a null value removes the key, so saving login data with no photo makes this
     * return false.
     */
    fun hasUserPhoto(): Boolean {
        return mPreferences.contains(PREF_PHOTO)
    }

    fun saveUserData(userData: UserLoginData) {
        val editor = mPreferences.edit()
        // A null or empty first name falls back to the full name; for example, firstName "" with
        // fullName "Ana Pérez" stores "Ana Pérez".
        editor.putString(PREF_NAME,
                if (userData.firstName == null || userData.firstName!!.isEmpty())
                    userData.fullName
                else
                    userData.firstName)
        editor.putString(PREF_ID, userData.email)
        editor.putString(PREF_PHOTO, userData.photo)
        editor.apply()
    }

    /**
     * Only identity keys are removed; privacy consent, last location and tooltip flags survive
     * logout.
     */
    fun logout() {
        val editor = mPreferences.edit()
        editor.remove(PREF_NAME)
        editor.remove(PREF_PHOTO)
        editor.remove(PREF_ID)
        editor.remove(PREF_RUT)
        editor.apply()
    }

    /**
     * The value is saved before an internal "rut_stored" event is sent, with the rut as its only
     * argument.
     */
    fun setRut(context: Context, rut: String) {
        val editor = mPreferences.edit()
        editor.putString(PREF_RUT, rut)
        editor.apply()

        val args: ArrayList<String> = ArrayList()
        args.add(rut)
        Event.sendInternal(context, "rut_stored", "login", args)
    }

    fun setUserName(name: String) {
        val editor = mPreferences.edit()
        editor.putString(PREF_NAME, name)
        editor.apply()
    }

    fun setAcceptedPrivacyPolicy() {
        mPreferences.edit()
                .putBoolean(PREF_ACCEPTED_PRIVACY_POLICY, true)
                .apply()
    }

    /**
     * A null location is stored as an empty string rather than removing the key.
     */
    fun setLastLocation(location: Location?) {
        mPreferences.edit()
                .putString(PREF_LOCATION, if (location != null) Gson().toJson(location) else "")
                .apply()
    }

    /**
     * Gson returns null for an empty string, so an absent or cleared location yields null.
     */
    fun getLastLocation(): Location? {
        val json = mPreferences.getString(PREF_LOCATION, "")
        return Gson().fromJson(json, Location::class.java)
    }

    /**
     * The flag is stored as the string "false", not as a boolean.
     */
    fun saveLocationTooltipShow() {
        mPreferences.edit()
                .putString(PREF_LOCATION_TOOLTIP, "false")
                .apply()
    }

    fun saveLoginTooltipShow() {
        mPreferences.edit()
                .putString(PREF_LOGIN_TOOLTIP, "false")
                .apply()
    }

    companion object {
        const val PREFERENCE_ID = "user_login_pref"
        const val PREF_NAME = "user_name"
        const val PREF_PHOTO = "user_photo"
        const val PREF_ID = "id"
        const val PREF_RUT = "rut"
        const val PREF_LOCATION = "Location"
        const val PREF_LOCATION_TOOLTIP = "location_tooltip"
        const val PREF_LOGIN_TOOLTIP = "login_tooltip"
        const val PREF_ACCEPTED_PRIVACY_POLICY = "accepted_privacy_policy"
    }
}
