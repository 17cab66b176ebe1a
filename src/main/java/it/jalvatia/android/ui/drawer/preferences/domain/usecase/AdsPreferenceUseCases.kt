package it.jalvatia.android.ui.drawer.preferences.domain.usecase

import android.content.SharedPreferences
import it.jalvatia.android.data.local.preference.appPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** Whether interstitial ads may be shown, in the program's preferences; on until the user turns it off. */
private const val INTERSTITIAL_ENABLED = "ads_interstitial_enabled"

/** The interstitial preference now and on every change. */
class CheckAdsPreferenceUseCase {
    fun execute(): Flow<Boolean> = callbackFlow {
        val preferences = appPreferences()
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { changed, key ->
            if (key == INTERSTITIAL_ENABLED) trySend(changed.getBoolean(INTERSTITIAL_ENABLED, true))
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        trySend(preferences.getBoolean(INTERSTITIAL_ENABLED, true))
        awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }
}

/** Stores the user's interstitial choice. */
class SetAdsPreferenceUseCase {
    fun execute(enabled: Boolean) {
        appPreferences().edit().putBoolean(INTERSTITIAL_ENABLED, enabled).apply()
    }
}
