/*
 * Tints a drawable with a color resource given either a PorterDuff mode or a BlendMode. Both
 * overloads pass through one helper that chooses the filter API by the running Android version.
 */
package es.galrobex.android.presentation.extensions

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun Drawable.setColorFilter(context: Context, @ColorRes colorId: Int, mode: PorterDuff.Mode) = this.setColorFilter(colorId, mode.name, context)

fun Drawable.setColorFilter(context: Context, @ColorRes colorId: Int, mode: BlendMode) =  this.setColorFilter(colorId, mode.name, context)

/**
 * Modes travel by enum name, so on API 29+ a PorterDuff mode becomes the same-named BlendMode and
 * below it the reverse. valueOf throws IllegalArgumentException when no constant has that name.
 */
private fun Drawable.setColorFilter(colorId: Int, mode: String, context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
        this.colorFilter = BlendModeColorFilter(ContextCompat.getColor(context, colorId), BlendMode.valueOf(mode))
    } else {
        this.setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.valueOf(mode))
    }
}
