package es.galrobex.android.presentation.ui.custom

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/**
 * A filled circle of one colour, drawn behind the initial of a loyalty card that has no logo.
 * [size] is the measured height of that letter: the circle's diameter is twice that, and it is
 * centred in the bounds and never larger than them.
 */
class CircleDrawable(@ColorInt color: Int, private val size: Int) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.FILL
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val maxRadius = minOf(bounds.width(), bounds.height()) / 2f
        val radius = if (size > 0) minOf(size.toFloat(), maxRadius) else maxRadius
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint)
    }

    override fun getIntrinsicWidth(): Int = size * 2

    override fun getIntrinsicHeight(): Int = size * 2

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
