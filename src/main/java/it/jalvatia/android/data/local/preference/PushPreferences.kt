package it.jalvatia.android.data.local.preference

/**
 * Whether a push arrived since the user last saw the home screen (shown as the push and badge flags),
 * and whether this device's push token reached the server.
 */
object PushPreferences {
    @JvmStatic
    fun setPushEnabled(enabled: Boolean) = appPreferences().edit().putBoolean("push_enabled", enabled).apply()

    @JvmStatic
    fun setBadgeEnabled(enabled: Boolean) = appPreferences().edit().putBoolean("badge_enabled", enabled).apply()

    @JvmStatic
    fun setRegistrationPending(pending: Boolean) = appPreferences().edit().putBoolean("push_registration_pending", pending).apply()

    @JvmStatic
    fun setTokenUploaded(uploaded: Boolean) = appPreferences().edit().putBoolean("push_token_uploaded", uploaded).apply()

    /** A registration completed: the user has an account. */
    @JvmStatic
    fun clearAuthPreferences() = appPreferences().edit().putBoolean("registered", true).apply()

    /** One more opening of the account wizard, counted for its Facebook step. */
    @JvmStatic
    fun incrementWizardFacebookCount() = appPreferences().let {
        it.edit().putInt("wizard_facebook_count", it.getInt("wizard_facebook_count", 0) + 1).apply()
    }
}
