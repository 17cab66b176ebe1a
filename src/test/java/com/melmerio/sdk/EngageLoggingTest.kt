/*
 * Checks that a network-info broadcast carrying malformed JSON is logged under the MelmerioSDK
 * tag, with the raw payload at debug level and the JsonSyntaxException at error level.
 */
package com.melmerio.sdk

import android.content.Intent
import android.util.Log
import es.galrobex.android.host.Hosting
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EngageLoggingTest : EngageTest() {

    @Test
    fun malformedNetworkInfoIsLoggedThroughSfTimber() {
        server
        app.sendBroadcast(Intent("com.melmerio.sdk.DEVICE_NETWORK_INFO").setPackage(app.packageName).putExtra("network_info_v3", "{not json"))
        Hosting.settle()

        val lines = ShadowLog.getLogsForTag("MelmerioSDK")
        assertTrue(lines.any { it.type == Log.DEBUG && it.msg.contains("{not json") })
        // The log lines serve as the failure message, so a failing run shows what was logged.
        assertTrue(lines.toString(), lines.any { it.type == Log.ERROR && it.msg.contains("JsonSyntaxException") })
    }
}
