package it.jalvatia.android.ui.common.customviews

import android.widget.Toast
import it.jalvatia.android.DCApplication

/** Shows one of a set of messages as a toast, long when the duration passes a short toast's. */
class Toaster(private val durationMillis: Long) {
    fun showMessages(messages: Array<String>, index: Int) {
        val length = if (durationMillis > SHORT_TOAST_MILLIS) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        Toast.makeText(DCApplication.getInstance(), messages[index], length).show()
    }

    private companion object {
        const val SHORT_TOAST_MILLIS = 2000L
    }
}
