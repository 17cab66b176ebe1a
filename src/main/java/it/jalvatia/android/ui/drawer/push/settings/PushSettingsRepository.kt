package it.jalvatia.android.ui.drawer.push.settings

import com.google.gson.JsonObject
import it.jalvatia.android.analytics.install.InstallAnalytics
import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.data.remote.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.withContext

/** This device's push settings on the server: the push types bitmask and the categories that send pushes. */
object PushSettingsRepository {
    private val bitmask = MutableStateFlow<Int?>(null)

    private fun path() = "devices/${InstallAnalytics.installId()}/push-settings"

    /** The bitmask as last loaded or synced. */
    fun bitmaskFlow(): Flow<Int> = bitmask.filterNotNull()

    /** The settings: bitmask and categories ({id, name, slug, enabled}). */
    suspend fun load(): JsonObject = withContext(Dispatchers.IO) { ApiClient.get(path()).asJsonObject }
        .also { bitmask.value = it["bitmask"].asInt }

    suspend fun syncBitmask(value: Int) {
        withContext(Dispatchers.IO) { ApiClient.put(path(), JsonObject().apply { addProperty("bitmask", value) }) }
        bitmask.value = value
    }

    suspend fun updateCategory(category: Category, enabled: Boolean) {
        withContext(Dispatchers.IO) {
            ApiClient.put("${path()}/categories/${category.id}", JsonObject().apply { addProperty("enabled", enabled) })
        }
    }
}
