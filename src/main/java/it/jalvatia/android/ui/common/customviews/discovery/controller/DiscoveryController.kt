/*
 * Keeps a stopped flag for each discovery name in the app preferences, so a stopped discovery
 * stays stopped the next time it is checked.
 */
package it.jalvatia.android.ui.common.customviews.discovery.controller

import it.jalvatia.android.data.local.preference.appPreferences

/** A discovery the user can stop for good. */
interface DiscoveryController {
    fun stop()
    fun isStopped(): Boolean
}

class SessionDiscoveryController(private val name: String) : DiscoveryController {
    /**
     * The key is discovery_stopped_ followed by the name. apply writes to disk later, but
     * isStopped sees the new value at once.
     */
    override fun stop() = appPreferences().edit().putBoolean("discovery_stopped_$name", true).apply()

    override fun isStopped() = appPreferences().getBoolean("discovery_stopped_$name", false)
}
