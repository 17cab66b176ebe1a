/*
 * Checks that events an older SDK stored without an app id still reach the server as SFAnalytics
 * events. The test writes such an event straight into the SDK's event store, starts the SDK, and
 * advances the main looper's clock so the periodic flush runs. It then reads the streamfully calls
 * the server recorded and expects exactly that one event.
 */
package com.melmerio.sdk

import android.os.Looper
import dao.EventDao
import entity.Attribute
import java.time.Duration
import kotlin.concurrent.thread
import model.AttributeType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.SdkInitializer

@RunWith(RobolectricTestRunner::class)
class StreamFullyMigrationTest : EngageTest() {

    /**
     * Keeps only the "group" objects of recorded streamfully calls whose h.ai equals appId; a
     * group without "ai" gives null there and is dropped.
     */
    private fun groups(appId: String) = server.state().getAsJsonArray("sdkCalls").map { it.asJsonObject }
        .filter { it["type"].asString == "streamfully" }.map { it["data"].asJsonObject["group"].asJsonObject }
        .filter { it.getAsJsonObject("h")["ai"]?.asString == appId }

    /** Events an older SDK stored without an app id are marked as SFAnalytics' at the SDK's start and sent with the periodic flush. */
    @Test
    fun oldEventsWithoutAppIdAreMigratedAndSent() {
        server
        SdkInitializer.initialize(app)
        val dao = SdkInitializer.koin.get<EventDao>()
        // The write runs on its own thread and join() waits for it, so the old rows exist before
        // the SDK starts.
        thread {
            val id = dao.newEvent(1_000)
            // Only the event type and id are stored, with no app id attribute, which is the shape
            // the migration has to handle.
            dao.insert(listOf(Attribute(id, AttributeType.EVENT, "et", "old_open"), Attribute(id, AttributeType.EVENT, "ei", "old-1")))
        }.join()

        startSdk()
        // The event may already have been sent, or only marked with the SFAnalytics app id and
        // still waiting for the flush.
        waitFor { groups("SFAnalytics").isNotEmpty() || "SFAnalytics" in dao.appIds() }
        // Moving the main looper's clock 15 minutes ahead lets the periodic flush come due without
        // really waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        waitFor { groups("SFAnalytics").isNotEmpty() }

        // single() fails if the old event was sent twice or not at all.
        val old = groups("SFAnalytics").flatMap { it.getAsJsonArray("e").map { e -> e.asJsonObject } }.single()
        assertEquals("old_open", old["et"].asString)
        assertEquals("old-1", old["ei"].asString)
    }
}
