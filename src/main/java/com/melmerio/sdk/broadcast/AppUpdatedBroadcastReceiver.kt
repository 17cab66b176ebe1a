/*
 * Reacts to the app's own package being replaced by an update, resolving its dependencies from the
 * container that KoinHolder returns. Each broadcast first runs SdkBootstrap.initialize, and only
 * after that are the lazily injected fields touched. Stored data is cleared only while the feature
 * setting is enabled. The update handler then runs on a background coroutine.
 */
package com.melmerio.sdk.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.melmerio.engage.DataCleaner
import com.melmerio.engage.FeatureSettings
import com.melmerio.engage.KoinHolder
import com.melmerio.engage.Logger
import com.melmerio.engage.SdkBootstrap
import com.melmerio.engage.UpdateHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AppUpdatedBroadcastReceiver: BroadcastReceiver(), KoinComponent {

    private val logger: Logger by inject()
    private val updateHandler: UpdateHandler by inject()
    private val featureSettings: FeatureSettings by inject()

    override fun getKoin(): Koin = KoinHolder.getKoin()

    override fun onReceive(context: Context, intent: Intent) {
        // This has to run before the first use of the lazy fields below, because their injection
        // resolves through KoinHolder.
        SdkBootstrap.initialize(context)

        when (intent.action) {
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                // When the setting is disabled, the update handler still runs but nothing is
                // cleared.
                if (featureSettings.isEnabled) {
                    DataCleaner.clear(context)
                }
                logger.debug("New update found…")
                // onReceive does not wait for this coroutine, so the handler runs after the
                // receiver has returned.
                CoroutineScope(Dispatchers.Default).launch {
                    updateHandler.onAppUpdated()
                }
            }
        }
    }
}
