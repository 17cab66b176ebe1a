/*
 * Visibility toggles, bold or normal toolbar texts, and a dp-to-pixel conversion.
 */
package it.jalvatia.android.utils.ext

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children

fun View.makeVisible() {
    visibility = View.VISIBLE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

/** The highlight tab shows the toolbar's texts in bold. */
fun Toolbar.toggleHighlightStyle(highlight: Boolean) {
    // Only direct TextView children change. The null typeface keeps each view's family and sets
    // only the style.
    children.filterIsInstance<TextView>().forEach { it.setTypeface(null, if (highlight) Typeface.BOLD else Typeface.NORMAL) }
}

/**
 * For example, 8 dp at density 2.0 gives 16.0 px, left unrounded.
 */
fun dpToPx(dp: Int, context: android.content.Context): Float = dp * context.resources.displayMetrics.density
