package com.melretec.core

/** The text before a price in the country: its currency. */
fun Country.getPrefixText(): String = when (this) {
    Country.ESP -> "€"
    Country.SWE -> "kr"
    Country.MEX, Country.CHL, Country.COL -> "$"
}
