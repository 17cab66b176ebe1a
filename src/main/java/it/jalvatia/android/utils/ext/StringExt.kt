package it.jalvatia.android.utils.ext

/** The number the text holds, or the default when it holds none. */
fun String.parseIntOrDefault(default: Int): Int = trim().toIntOrNull() ?: default
