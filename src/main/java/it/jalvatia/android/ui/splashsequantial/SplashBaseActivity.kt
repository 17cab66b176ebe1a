/*
 * Gives the first screens' activities an error dialog that cannot be cancelled and whose only
 * button runs the retry callback.
 */
package it.jalvatia.android.ui.splashsequantial

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import es.galrobex.android.R

/** Base of the first screens: the error dialog that offers a retry. */
abstract class SplashBaseActivity : AppCompatActivity() {

    /**
     * Back presses and outside taps do not dismiss it, and there is no negative button, so the
     * dialog closes only through retry.
     */
    protected fun createErrorDialog(context: Context, onRetry: () -> Unit): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(R.string.splash_error_title)
            .setMessage(R.string.splash_error_message)
            .setCancelable(false)
            .setPositiveButton(R.string.splash_error_retry) { _, _ -> onRetry() }
            .create()
}
