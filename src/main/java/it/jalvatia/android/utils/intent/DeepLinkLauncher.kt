package it.jalvatia.android.utils.intent

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.melretec.core.sftracker.ExitMethod
import es.galrobex.android.R
import it.jalvatia.android.ui.splashsequantial.UriDispatcherActivity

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

    /** Hands an app link (jalvatia://…) to the deep-link dispatcher as an internal link. */
    @JvmStatic
    fun launch(context: Context, url: String, source: ExitMethod) {
        start(context, Intent(context.getString(R.string.internal_deeplink_action), Uri.parse(url))
            .setPackage(context.packageName).putExtra(UriDispatcherActivity.SOURCE_EXTRA, source))
    }
}
