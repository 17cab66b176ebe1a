package com.melmerio.engage

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.melmerio.sdk.EngagePrivacy
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A privacy choice the user withdrew that the installation on the Engage server must take. */
data class PendingOptOut(val privacy: EngagePrivacy)

/** The opt-outs not yet applied to the installation, kept in the SDK's preferences. */
class PendingOptOutRepository {
    private val type = object : TypeToken<List<PendingOptOut>>() {}.type

    @Synchronized
    fun getAll(): List<PendingOptOut> =
        SdkBootstrap.preferences().getString(KEY, null)?.let { Gson().fromJson<List<PendingOptOut>>(it, type) } ?: emptyList()

    @Synchronized
    fun add(optOut: PendingOptOut) {
        if (optOut !in getAll()) save(getAll() + optOut)
    }

    @Synchronized
    fun remove(optOut: PendingOptOut) = save(getAll() - optOut)

    private fun save(list: List<PendingOptOut>) = SdkBootstrap.preferences().edit().putString(KEY, Gson().toJson(list)).apply()

    private companion object {
        const val KEY = "pending_opt_outs"
    }
}

/** What an installation update came to: applied, nothing to apply, or refused by the server. */
sealed class UpdateResult {
    class Success : UpdateResult()
    object Unchanged : UpdateResult()
    class Failure(private val code: Int, private val message: String) : UpdateResult() {
        fun code() = code
        fun message() = message
    }
}

/**
 * Applies an opt-out to the installation on the Engage server (PUT of the withdrawn permission) and
 * keeps the server's answer. With no installation yet, or one that already has the permission off,
 * there is nothing to apply: the installation is created with the user's choice.
 */
internal class InstallationUpdateHandler(private val api: EngageApi, private val storage: InstallationStorage) {
    suspend fun update(optOut: PendingOptOut): UpdateResult = withContext(Dispatchers.IO) {
        val installation = storage.loadInstallation() ?: return@withContext UpdateResult.Unchanged
        val id = installation.installationId ?: return@withContext UpdateResult.Unchanged
        val (field, current) = when (optOut.privacy) {
            EngagePrivacy.PROFILING -> "profilationPermission" to installation.profilingPermission
        }
        if (current == false) return@withContext UpdateResult.Unchanged
        try {
            val response = api.put("engage/v1/installations/$id", JsonObject().apply { addProperty(field, false) }.toString())
            if (!response.isSuccessful) return@withContext UpdateResult.Failure(response.code, response.body)
            storage.save(toInstallation(response.body))
            UpdateResult.Success()
        } catch (e: IOException) {
            UpdateResult.Failure(-1, e.toString())
        }
    }
}
