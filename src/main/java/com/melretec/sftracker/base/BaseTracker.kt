package com.melretec.sftracker.base

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** An event of the app: its name and attributes. */
open class TrackerEvent(val name: String, vararg attributes: Pair<String, Any?>) {
    val attributes: Map<String, Any?> = attributes.toMap()
}

/**
 * Sends each tracked event, in order and off the calling thread, as a StreamFully group of events
 * ({v, h, e:[{et, ts, ei, at}]}) to the events URL; header holds the app id and installation id.
 */
open class BaseTracker(
    private val eventsUrl: () -> String,
    private val header: () -> Map<String, String>
) {
    private val http = OkHttpClient()
    private val sender = Executors.newSingleThreadExecutor { Thread(it, "sftracker").apply { isDaemon = true } }

    fun track(event: TrackerEvent) {
        val group = JsonObject().apply {
            addProperty("v", 1)
            add("h", JsonObject().apply { header().forEach { (k, v) -> addProperty(k, v) } })
            add("e", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("et", event.name)
                    addProperty("ts", System.currentTimeMillis())
                    addProperty("ei", UUID.randomUUID().toString())
                    add("at", JsonObject().apply { event.attributes.forEach { (k, v) -> if (v != null) addProperty(k, v.toString()) } })
                })
            })
        }
        val url = eventsUrl()
        sender.execute {
            runCatching {
                http.newCall(Request.Builder().url(url).post(group.toString().toRequestBody(JSON)).build()).execute().close()
            }
        }
    }

    private companion object {
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
