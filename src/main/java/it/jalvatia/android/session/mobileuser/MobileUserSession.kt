package it.jalvatia.android.session.mobileuser

import it.jalvatia.android.data.local.preference.appPreferences

/** The signed-in mobile user's data kept on the device. */
object MobileUserSession {
    class MobileUser internal constructor() {
        fun clear() = appPreferences().edit().remove("mobile_user").apply()
    }

    private val user = MobileUser()

    @JvmStatic
    fun getUser(): MobileUser = user
}
