package it.jalvatia.android.data.local.preference

/** Whether a push arrived since the user last saw the home screen (shown as the push and badge flags). */
object PushPreferences {
    @JvmStatic
    fun setPushEnabled(enabled: Boolean) = appPreferences().edit().putBoolean("push_enabled", enabled).apply()

    @JvmStatic
    fun setBadgeEnabled(enabled: Boolean) = appPreferences().edit().putBoolean("badge_enabled", enabled).apply()
}
