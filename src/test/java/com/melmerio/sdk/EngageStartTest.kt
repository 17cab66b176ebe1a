/*
 * Checks what startSdk sets up. The SDK must report itself initialized, ask for its configuration
 * before registering one installation, and then send a heartbeat. It must also leave exactly one
 * unique WorkManager job each for the heartbeat, the configuration update and the periodic flush.
 */
package com.melmerio.sdk

import androidx.work.WorkManager
import com.melmerio.engage.WorkScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import workers.PeriodicFlushWorkersFacade

@RunWith(RobolectricTestRunner::class)
class EngageStartTest : EngageTest() {

    @Test
    fun mainScreenStartsTheSdkWithConfigurationInstallationAndHeartbeat() {
        startSdk()

        assertTrue(Engage.isInitialized())
        val hits = server.hits()
        val config = hits.indexOfFirst { it.startsWith("GET /engage/v1/apps/jalvatia-android/configuration") }
        val installation = hits.indexOfFirst { it.startsWith("POST /engage/v1/installations") }
        val heartbeat = hits.indexOfFirst { it.startsWith("POST /engage/v1/heartbeat/inst-") }
        // indexOfFirst gives -1 for a missing call, so the check "0 until installation" also fails
        // when no configuration request was made.
        assertTrue(hits.toString(), config in 0 until installation && installation < heartbeat)
        assertEquals(1, hits("POST /engage/v1/installations").size)
        val work = WorkManager.getInstance(app)
        for (name in listOf(WorkScheduler.HEARTBEAT, WorkScheduler.CONFIG_UPDATE, PeriodicFlushWorkersFacade.PERIODIC_FLUSH)) {
            assertEquals(name, 1, work.getWorkInfosForUniqueWork(name).get().size)
        }
    }
}
