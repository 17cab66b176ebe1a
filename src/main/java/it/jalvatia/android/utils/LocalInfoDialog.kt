package it.jalvatia.android.utils

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog

/** A message with two answers; the positive one runs positiveListener with the button. The caller shows it. */
fun buildShowLocalInfoDialog(
    context: Context,
    message: String,
    positiveText: String,
    negativeText: String,
    positiveListener: (View) -> Unit
): AlertDialog {
    val dialog = AlertDialog.Builder(context)
        .setMessage(message)
        .setPositiveButton(positiveText, null)
        .setNegativeButton(negativeText, null)
        .create()
    dialog.setOnShowListener {
        val positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positive.setOnClickListener {
            positiveListener(it)
            dialog.dismiss()
        }
    }
    return dialog
}
