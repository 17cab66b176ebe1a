package it.jalvatia.android.ui.drawer.push.contract

import it.jalvatia.android.data.local.preference.appPreferences

/** Settings of the registration that go with the push preferences. */
class PushContract private constructor() {
    /** Whether the wizard goes on from the form to the category preferences (else it ends after the form). */
    fun isSkipForm(): Boolean = appPreferences().getBoolean("registration_skip_form", true)

    companion object {
        private val instance = PushContract()

        @JvmStatic
        fun instance() = instance
    }
}
