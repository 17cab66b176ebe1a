package it.jalvatia.android.data.local.preference

import android.content.Context
import android.content.SharedPreferences
import it.jalvatia.android.DCApplication

/** The program's own preferences file. */
internal fun appPreferences(): SharedPreferences =
    DCApplication.getInstance().getSharedPreferences("jalvatia_prefs", Context.MODE_PRIVATE)
