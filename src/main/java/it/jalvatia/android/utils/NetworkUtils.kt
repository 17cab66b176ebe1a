/*
 * Reports connectivity through the application-wide ConnectivityManager, so callers need no
 * context.
 */
package it.jalvatia.android.utils

import android.content.Context
import android.net.ConnectivityManager
import it.jalvatia.android.DCApplication

object NetworkUtils {
    /** Whether the device is connected to a network. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = DCApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network this is null, and the comparison with true turns that into false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
