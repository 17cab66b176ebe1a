package it.jalvatia.android.utils.intent

import android.app.Activity
import android.content.Intent
import android.net.Uri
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
}
