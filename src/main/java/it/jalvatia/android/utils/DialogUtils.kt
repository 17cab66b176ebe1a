package it.jalvatia.android.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import es.galrobex.android.R

object DialogUtils {
    /** A message dialog with one button that closes it; the caller shows it. */
    @JvmStatic
    fun showDialog(context: Context, title: String, message: String, button: String): Dialog =
        AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).create()

    /** Said as a toast, so it stays while the wizard closes. */
    @JvmStatic
    fun showRegistrationCompleted(activity: Activity) {
        Toast.makeText(activity.applicationContext, R.string.wizard_registration_completed, Toast.LENGTH_LONG).show()
    }
}
