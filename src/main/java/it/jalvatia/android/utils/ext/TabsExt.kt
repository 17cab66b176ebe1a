package it.jalvatia.android.utils.ext

import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.melretec.core.sftracker.ExitMethod

/** The tabs' texts in the typeface (bold when none is given), as typed. */
fun TabLayout.customizeTabs(typeface: Typeface?) {
    for (i in 0 until tabCount) {
        val tab = getTabAt(i) ?: continue
        val text = TextView(context).apply {
            this.text = tab.text
            setTypeface(typeface ?: Typeface.DEFAULT_BOLD)
            isAllCaps = false
        }
        tab.customView = text
    }
}

/** How the user reached the screen, from the extras under key, else the session's default. */
fun Bundle.getImpressionIdentifier(key: String): ExitMethod = IntentExtensions.sourceFrom(this, key)
