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

    /** The dialog telling the user the position needs Google Play services (error code); none for success. */
    @JvmStatic
    fun createErrorDialog(activity: Activity, code: Int): Dialog? = if (code == 0) null else
        AlertDialog.Builder(activity).setMessage(activity.getString(R.string.play_services_error, code))
            .setPositiveButton(R.string.alert_btn_ok, null).create()

    /** The dialog telling the user something went wrong. */
    @JvmStatic
    fun createDefaultDialog(activity: Activity): Dialog =
        AlertDialog.Builder(activity).setMessage(R.string.tab_list_error).setPositiveButton(R.string.alert_btn_ok, null).create()
}
