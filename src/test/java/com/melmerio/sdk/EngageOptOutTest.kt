package com.melmerio.sdk

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EngageOptOutTest : EngageTest() {

    private fun profiling() = server.state().getAsJsonObject("sdkInstallations").entrySet().single().value.asJsonObject["profilationPermission"].asBoolean

    /** The user withdraws the profiling consent given in the first steps: the installation on the server takes it. */
    @Test
    fun optingOutOfProfilingUpdatesTheInstallation() {
        server
        Engage.updatePrivacy(EngagePrivacy.PROFILING, true)
        startSdk()
        assertEquals(true, profiling())

        Engage.updatePrivacy(EngagePrivacy.PROFILING, false)
        waitFor { !profiling() }
        assertEquals(1, hits("PUT /engage/v1/installations/inst-").size)
        assertEquals(false, profiling())
    }
}
