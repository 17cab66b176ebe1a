/*
 * Robolectric tests of what the started SDK sends on its own. Events stored by sendEvent are
 * posted, and then removed from the local database, once the process observer sees the app stop.
 * Package-replaced and network-info broadcasts become a second installation post and a
 * device-network call.
 */
package com.melmerio.sdk

import android.content.Intent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.JsonObject
import com.melmerio.engage.KoinHolder
import com.melmerio.sdk.internal.utils.EngageLifecycleObserver
import dao.GroupOfEventsDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sdk.SdkInitializer

@RunWith(RobolectricTestRunner::class)
class EngageBackgroundTest : EngageTest() {

    /**
     * Returns the recorded calls of one type from the test server's state, each as a JSON object.
     */
    private fun sdkCalls(type: String) = server.state().getAsJsonArray("sdkCalls").map { it.asJsonObject }.filter { it["type"].asString == type }

    @Test
    fun eventsAreStoredAndFlushedWhenTheAppGoesToTheBackground() {
        startSdk()
        assertTrue(Engage.sendEvent("flyer_open", mapOf("flyer" to "12")))

        // Calls the observer's onStop directly, standing in for the whole process going to the
        // background.
        KoinHolder.getKoin().get<EngageLifecycleObserver>().onStop(ProcessLifecycleOwner.get())
        // Waits for both the post and the emptied store, so the final database check doesn't race
        // the flush.
        waitFor { hits("POST /streamfully/v1/events").isNotEmpty() && SdkInitializer.koin.get<GroupOfEventsDao>().loadAll().isEmpty() }

        // Each streamfully call carries one group; its e array holds the events checked below, and
        // h holds the header whose ai is checked.
        val groups = sdkCalls("streamfully").map { it["data"].asJsonObject["group"].asJsonObject }
        val events = groups.flatMap { it.getAsJsonArray("e").map { e -> e.asJsonObject } }
        // Delivery is at least once: a flush on the metronome's tick may race the worker's flush.
        val open = events.first { it["et"].asString == "flyer_open" }
        assertEquals("12", open.getAsJsonObject("at")["flyer"].asString)
        assertTrue(events.any { it["et"].asString == "session_end" })
        assertEquals("jalvatia-android", groups.first().getAsJsonObject("h")["ai"].asString)
        assertEquals(emptyList<Any>(), SdkInitializer.koin.get<GroupOfEventsDao>().loadAll())
    }

    @Test
    fun appUpdateAndNetworkInfoBroadcastsReachTheServer() {
        startSdk()
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        // Expects two posts: one from startSdk and one for the package-replaced broadcast.
        waitFor { hits("POST /engage/v1/installations").size == 2 }
        assertEquals(2, hits("POST /engage/v1/installations").size)

        val info = JsonObject().apply {
            addProperty("createdAt", "2026-12-01T10:00:00Z"); addProperty("updatedAt", "2026-12-01T10:00:00Z")
            addProperty("deviceIdentifier", "dev-1"); addProperty("networkID", "net-9")
        }
        app.sendBroadcast(Intent("com.melmerio.sdk.DEVICE_NETWORK_INFO").setPackage(app.packageName).putExtra("network_info_v3", info.toString()))
        waitFor { sdkCalls("deviceNetwork").isNotEmpty() }
        assertEquals("net-9", sdkCalls("deviceNetwork").single()["data"].asJsonObject["networkID"].asString)
    }
}
