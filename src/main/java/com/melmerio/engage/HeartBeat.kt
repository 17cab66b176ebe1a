package com.melmerio.engage

import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** What the heartbeat API answers when it fails. */
class HeartBeatError(val message: String?, val code: Int)

class HeartBeatApi(private val api: EngageApi) {
    /** Null when the heartbeat was accepted. */
    suspend fun sendHeartBeat(cid: String): HeartBeatError? = withContext(Dispatchers.IO) {
        try {
            val response = api.post("engage/v1/heartbeat/$cid", "{}")
            if (response.isSuccessful) null
            else runCatching { Gson().fromJson(response.body, HeartBeatError::class.java) }.getOrNull()
                ?: HeartBeatError(response.body, response.code)
        } catch (e: IOException) {
            HeartBeatError(e.message, -1)
        }
    }
}

/** Flags and the last heartbeat's time, in the SDK's preferences. */
class HeartBeatStorage {
    private val prefs get() = SdkBootstrap.preferences()

    fun get(key: String, default: Boolean): Boolean? = prefs.getBoolean(key, default)

    fun put(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun saveLastHeartBeat(time: Long) = prefs.edit().putLong("last_heartbeat", time).apply()
}
