package it.jalvatia.android.utils

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog

object DialogFactory {
    /** A question with a confirming button (positiveClick) and a button that only closes it. */
    fun createDialog(
        context: Context,
        message: String,
        positiveBtn: String,
        positiveClick: (View?) -> Unit,
        negativeBtn: String
    ): Dialog = AlertDialog.Builder(context)
        .setMessage(message)
        .setPositiveButton(positiveBtn) { _, _ -> positiveClick(null) }
        .setNegativeButton(negativeBtn, null)
        .create()
}
