package com.melretec.networking

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.melretec.networkingcore.exception.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** The platform's calls to the app's API; url gives the address of a path on it. */
class ApiOrchestrator(private val url: (String) -> String) {
    private val http = OkHttpClient()

    /** Creates (or, for an existing account, completes) the user's account; a refusal throws ApiException. */
    suspend fun sendRegistration(request: JsonElement): JsonElement = withContext(Dispatchers.IO) {
        val call = Request.Builder().url(url("registrations"))
            .post(request.toString().toRequestBody("application/json; charset=utf-8".toMediaType())).build()
        http.newCall(call).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw ApiException(response.code, body)
            JsonParser.parseString(body)
        }
    }
}
