package it.jalvatia.android.ui.common.customviews

import android.widget.Toast
import it.jalvatia.android.DCApplication

/**
 * Shows a message of one or more lines as a toast (long when durationMillis is over 3.5 s); a
 * message with the id of the one showing replaces it.
 */
class MessagePresenter(private val durationMillis: Long) {
    private var shown: Toast? = null
    private var shownId = 0

    fun show(id: Int, vararg lines: String) {
        if (id == shownId) shown?.cancel()
        shownId = id
        val length = if (durationMillis > 3_500) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        shown = Toast.makeText(DCApplication.getInstance(), lines.joinToString("\n"), length).apply { show() }
    }
}
