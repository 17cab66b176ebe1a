package it.jalvatia.android.ui.viewer.viewerfragment.utils

import it.jalvatia.android.data.local.preference.appPreferences

/** Whether the next flyer opens in "enter mode" (the user just entered the app at a flyer). */
interface ViewerSessionStore {
    fun isEnterMode(): Boolean
    fun reset()
}

class ViewerSessionStoreImpl : ViewerSessionStore {
    override fun isEnterMode(): Boolean = appPreferences().getBoolean(KEY, false)

    override fun reset() = appPreferences().edit().remove(KEY).apply()

    private companion object {
        const val KEY = "viewer_enter_mode"
    }
}
