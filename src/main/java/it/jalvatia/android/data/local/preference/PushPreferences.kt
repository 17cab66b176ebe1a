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

    /** The wizard's counters start again. */
    @JvmStatic
    fun clearWizardPreferences() = appPreferences().edit().remove("wizard_facebook_count").apply()
}
