/*
 * Small view helpers: a button's tint comes from one of two colour styles, and gone and visible
 * switch a view's visibility.
 */
package it.jalvatia.android.utils.ext

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import es.galrobex.android.R

/** The look of a button: its background colour. */
sealed class ButtonStyle(val background: Int)
object EnabledButtonStyle : ButtonStyle(R.color.primary_t1_a100)
object DisabledButtonStyle : ButtonStyle(R.color.neutral_medium_dark_t2_a100)

fun Button.applyStyle(style: ButtonStyle) {
    /**
     * The style holds a colour resource id. It is resolved against the button's context and set as
     * the tint for every state.
     */
    backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, style.background))
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}
