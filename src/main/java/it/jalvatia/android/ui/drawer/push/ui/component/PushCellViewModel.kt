/*
 * Turns a push's date into text, using the pattern the formatter picks for the device's default
 * locale.
 */
package it.jalvatia.android.ui.drawer.push.ui.component

import androidx.lifecycle.ViewModel
import it.jalvatia.android.ui.drawer.push.model.PushDateFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PushCellViewModel(
    private val dateFormatterUseCase: PushDateFormatter
) : ViewModel() {

    fun formatDate(date: Date): String {
        val locale = Locale.getDefault()
        val pattern = dateFormatterUseCase.pattern(locale)
        // A new formatter is built on each call, so the output follows the locale current at that
        // moment.
        return SimpleDateFormat(pattern, locale).format(date)
    }
}
