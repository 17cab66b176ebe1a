/*
 * Exposes one string entry of a named SharedPreferences file as LiveData. While observed, it
 * publishes the current value and then republishes on each change to that key. With no observers,
 * the listener is removed.
 */
package es.galrobex.android.presentation.entity

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SharedPreferencesLiveData(
    sharedPreferencesID: String,
    private val preferenceKey: String
) : LiveData<String?>(), KoinComponent {

    val context: Context by inject()
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(sharedPreferencesID, Context.MODE_PRIVATE)

    /**
     * Kept in a field because SharedPreferences holds registered listeners weakly, so an unstored
     * lambda could be collected.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        if (key == preferenceKey) {
            value = prefs.getString(preferenceKey, null)
        }
    }

    override fun onActive() {
        // Re-read on activation so that changes made while inactive are seen; null when the key is
        // absent.
        value = sharedPreferences.getString(preferenceKey, null)
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() = sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
}
