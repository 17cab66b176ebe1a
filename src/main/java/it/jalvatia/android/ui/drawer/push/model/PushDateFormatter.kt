package it.jalvatia.android.ui.drawer.push.model

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/** The pattern of a push's date: the locale's short date and time. */
class PushDateFormatter {
    fun pattern(locale: Locale): String =
        (DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale) as? SimpleDateFormat)?.toPattern() ?: "dd/MM/yyyy HH:mm"
}
