package com.melmerio.sdk

import es.galrobex.android.host.Hosting
import es.galrobex.android.host.SyncWorkManager
import it.jalvatia.android.JalvatiaTest
import it.jalvatia.android.ui.mainscreen.MainScreenIntentBuilder
import org.robolectric.RuntimeEnvironment

/** What the Engage SDK's tests share: the newer program's main screen, which starts the SDK. */
abstract class EngageTest : JalvatiaTest() {

    protected val app get() = RuntimeEnvironment.getApplication()

    protected fun hits(prefix: String) = server.hits().filter { it.startsWith(prefix) }

    /** Opens the main screen and waits until the SDK's start has reached the server's heartbeat. */
    protected fun startSdk() {
        server
        SyncWorkManager.start(app)
        Hosting.launch(MainScreenIntentBuilder().context(app).defaults().flags().build())
        waitFor { hits("POST /engage/v1/heartbeat/").isNotEmpty() }
    }
}
