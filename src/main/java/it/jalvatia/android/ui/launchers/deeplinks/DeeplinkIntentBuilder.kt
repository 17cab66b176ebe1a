/*
 * Collects the parts of an internal deep link through chained setters, then builds an Intent for
 * UriDispatcherActivity from them. withContext must come before intent(), because context is
 * lateinit and both the Intent constructor and the action string read it. The animation ids travel
 * as extras under the companion's keys, and are 0 when never set.
 */
package it.jalvatia.android.ui.launchers.deeplinks

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.TaskStackBuilder
import com.melretec.core.sftracker.ExitMethod
import es.galrobex.android.R
import it.jalvatia.android.ui.splashsequantial.UriDispatcherActivity

/** An app-internal deep link: UriDispatcherActivity with R.string.internal_deeplink_action. */
class DeeplinkIntentBuilder {
    private lateinit var context: Context
    private var deeplink: Uri? = null
    private var extras: Bundle? = null
    private var flags = 0
    private var enterAnimation = 0
    private var exitAnimation = 0
    private var exitMethod: ExitMethod? = null

    fun withContext(context: Context) = apply { this.context = context }
    fun withDeeplink(deeplink: Uri) = apply { this.deeplink = deeplink }
    fun withExtras(extras: Bundle?) = apply { this.extras = extras }
    /**
     * Flags accumulate with or; for example, clearTop() then newTask() leaves both
     * FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_NEW_TASK set.
     */
    fun clearTop() = apply { flags = flags or Intent.FLAG_ACTIVITY_CLEAR_TOP }
    fun newTask() = apply { flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK }
    fun withEnterAnimation(animation: Int) = apply { enterAnimation = animation }
    fun withExitAnimation(animation: Int) = apply { exitAnimation = animation }
    fun withExitMethod(exitMethod: ExitMethod) = apply { this.exitMethod = exitMethod }

    /**
     * The bundle is copied before the source and animation extras are put. A key the bundle shares
     * with them is overwritten by the builder's value.
     */
    fun intent(): Intent = Intent(context, UriDispatcherActivity::class.java)
        .setAction(context.getString(R.string.internal_deeplink_action))
        .setData(deeplink)
        .apply { extras?.let { putExtras(it) } }
        .putExtra(UriDispatcherActivity.SOURCE_EXTRA, exitMethod)
        .putExtra(ENTER_ANIMATION_EXTRA, enterAnimation)
        .putExtra(EXIT_ANIMATION_EXTRA, exitAnimation)
        .addFlags(flags)

    companion object {
        // Each key is this class's fully qualified name plus a suffix.
        val ENTER_ANIMATION_EXTRA = DeeplinkIntentBuilder::class.java.name + ".enterAnimation"
        val EXIT_ANIMATION_EXTRA = DeeplinkIntentBuilder::class.java.name + ".exitAnimation"
    }
}

/** The deep link's screen on top of the task it starts. */
fun buildDeeplinkTaskStack(intent: Intent, context: Context): TaskStackBuilder =
    TaskStackBuilder.create(context).addNextIntent(intent)
