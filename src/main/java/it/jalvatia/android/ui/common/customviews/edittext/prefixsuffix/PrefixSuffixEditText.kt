/*
 * Draws a fixed prefix at the start of the field and widens the left padding so typed text starts
 * after it.
 */
package it.jalvatia.android.ui.common.customviews.edittext.prefixsuffix

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** A field that shows a fixed text (a currency, a unit) before what the user types. */
class PrefixSuffixEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    private var prefix = ""
    private var prefixColor: Int? = null
    /**
     * Captured once at construction, so repeated setPrefix calls replace the prefix width instead
     * of adding to it.
     */
    private val basePadding = paddingLeft

    fun setPrefix(prefix: String) {
        this.prefix = prefix
        // The measured width includes a trailing space, so typed text does not touch the prefix;
        // an empty prefix brings the padding back to the starting value.
        setPadding(basePadding + paint.measureText(if (prefix.isEmpty()) "" else "$prefix ").toInt(), paddingTop, paddingRight, paddingBottom)
        invalidate()
    }

    fun getPrefix(): String = prefix

    fun setPrefixSuffixColor(color: Int) {
        prefixColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        prefixColor?.let { paint.color = it }
        // Adding scrollX keeps the prefix fixed while the text scrolls sideways; baseline lines it
        // up with the typed text.
        if (prefix.isNotEmpty()) canvas.drawText(prefix, basePadding.toFloat() + scrollX, baseline.toFloat(), paint)
    }
}
