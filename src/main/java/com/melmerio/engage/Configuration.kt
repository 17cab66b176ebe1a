/*
 * Keeps the app's keys and the server configuration in the SDK's preferences and refreshes that
 * configuration. RemoteConfigurationUseCase fetches it on Dispatchers.IO, checks that the body
 * parses as a ConfigurationDTO and stores the raw JSON. ConfigurationStore.configuration() then
 * parses that JSON again on every call.
 */
package com.melmerio.engage

import android.content.Context
import com.google.gson.Gson
import com.melmerio.sdk.model.Configuration
import com.melmerio.sdk.networking.configuration.data.ConfigurationDTO
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

enum class ConfigUpdateResult { Success, Unchanged, Failure }

/** The app's keys and the last configuration the server sent, in the SDK's preferences. */
class ConfigurationStore {
    /**
     * A getter, so each access fetches the preferences again; SdkBootstrap must be initialised
     * before any key is read.
     */
    private val prefs get() = SdkBootstrap.preferences()

    val appId: String? get() = prefs.getString("app_id", null)
    val apiKey: String? get() = prefs.getString("api_key", null)

    /**
     * Not cached: each call parses the stored JSON again, and returns null when nothing has been
     * saved.
     */
    internal fun configuration(): Configuration? =
        prefs.getString("configuration", null)?.let { Configuration.fromDto(Gson().fromJson(it, ConfigurationDTO::class.java)) }

    internal fun save(json: String) = prefs.edit().putString("configuration", json).apply()
}

/** Fetches the app's configuration from the Engage server and keeps it. */
class RemoteConfigurationUseCase(
    private val context: Context,
    private val api: EngageApi,
    private val store: ConfigurationStore,
    private val logger: Logger,
) {
    suspend fun fetchConfig(): ConfigUpdateResult = withContext(Dispatchers.IO) {
        try {
            val response = api.get("engage/v1/apps/${store.appId}/configuration?bundleID=${context.packageName}")
            if (!response.isSuccessful) {
                logger.logError("configuration: HTTP ${response.code}")
                return@withContext ConfigUpdateResult.Failure
            }
            // The parsed result is discarded; this is a check only. Malformed JSON throws
            // JsonSyntaxException, a RuntimeException, which yields Failure and keeps the previous
            // configuration.
            Gson().fromJson(response.body, ConfigurationDTO::class.java)
            store.save(response.body)
            logger.debug("configuration updated")
            ConfigUpdateResult.Success
        } catch (e: IOException) {
            logger.error(e)
            ConfigUpdateResult.Failure
        } catch (e: RuntimeException) {
            logger.error(e)
            ConfigUpdateResult.Failure
        }
    }
}
