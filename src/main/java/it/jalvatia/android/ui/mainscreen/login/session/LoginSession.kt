/*
 * A process-wide singleton that stores the logged-in flag under "logged_in" in the app
 * preferences. It reads false until set, and writes asynchronously through apply.
 */
package it.jalvatia.android.ui.mainscreen.login.session

import it.jalvatia.android.data.local.preference.appPreferences

class LoginSession private constructor() {
    fun setLoggedIn(loggedIn: Boolean) = appPreferences().edit().putBoolean("logged_in", loggedIn).apply()

    fun isLoggedIn() = appPreferences().getBoolean("logged_in", false)

    companion object {
        private val session = LoginSession()

        @JvmStatic
        fun get() = session
    }
}
