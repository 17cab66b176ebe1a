package it.jalvatia.android.utils.intent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import it.jalvatia.android.ui.mainscreen.MainScreenIntentBuilder

object IntentHelper {
    /** Opens the main screen on its home tab, above everything else in the task. */
    @JvmStatic
    fun goToHome(activity: Activity) {
        activity.startActivity(MainScreenIntentBuilder().context(activity).defaults().flags().build())
        activity.finish()
    }

    /** Opens the main screen on its home tab, above everything else in the task. */
    @JvmStatic
    fun openMainScreen(activity: Activity) {
        activity.startActivity(MainScreenIntentBuilder().context(activity).defaults().flags().build())
    }

    /** Offers the text (and an image, when given) to the apps that share. */
    @JvmStatic
    fun share(activity: Activity, text: String, subject: String, image: Uri?) {
        val send = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_TEXT, text)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .setType(if (image == null) "text/plain" else "image/png")
        image?.let { send.putExtra(Intent.EXTRA_STREAM, it).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        IntentUtils.startActivitySafely(activity, Intent.createChooser(send, subject))
    }

    /** An Intent that opens an address in another app (the browser); null when there is no address. */
    @JvmStatic
    fun createIntent(url: String?): Intent? =
        if (url.isNullOrEmpty()) null else Intent(Intent.ACTION_VIEW, Uri.parse(url))

    /** A system settings intent about this app's pushes: names the app. */
    @JvmStatic
    fun fromPush(context: Context, intent: Intent): Intent = intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)

    /** Opens the dialer on a tel: link. */
    @JvmStatic
    fun dial(context: Context, url: String): Boolean =
        IntentUtils.startActivitySafely(context, Intent(Intent.ACTION_DIAL, Uri.parse(url)))

    /** Opens an address in another app (the browser); false when there is none or no app takes it. */
    @JvmStatic
    fun openExternally(context: Context, url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        return IntentUtils.startActivitySafely(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Offers a picture (and a text) to the apps that share. */
    @JvmStatic
    fun shareImage(context: Context, text: String, subject: String, image: Uri?): Boolean {
        val send = Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_TEXT, text)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        image?.let { send.putExtra(Intent.EXTRA_STREAM, it).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }
        return IntentUtils.startActivitySafely(context, Intent.createChooser(send, subject))
    }

    /** The screen ends without a result: the caller sees RESULT_CANCELED. */
    @JvmStatic
    fun cancelResult(activity: Activity) = activity.setResult(Activity.RESULT_CANCELED)
}
