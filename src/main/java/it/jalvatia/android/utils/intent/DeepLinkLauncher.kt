package it.jalvatia.android.utils.intent

import android.content.Context
import android.content.Intent
import android.os.Bundle

/** Starts the screen a deep link resolved to. */
object DeepLinkLauncher {
    @JvmStatic
    fun start(context: Context, intent: Intent) {
        IntentUtils.startActivitySafely(context, intent)
    }

    @JvmStatic
    fun open(context: Context, intent: Intent, options: Bundle?) {
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent, options) }
    }
}
