package it.jalvatia.android.analytics.install

import android.net.Uri
import it.jalvatia.android.data.local.preference.appPreferences
import java.util.UUID

/** This installation's id, and the link that brought the user into the app. */
object InstallAnalytics {
    @JvmStatic
    fun installId(): String = appPreferences().getString("install_id", null)
        ?: UUID.randomUUID().toString().also { appPreferences().edit().putString("install_id", it).apply() }

    /** Keeps the first link the app was opened from as the install source. */
    @JvmStatic
    fun trackSource(uri: Uri) {
        if (!appPreferences().contains("install_source")) appPreferences().edit().putString("install_source", uri.toString()).apply()
    }
}
