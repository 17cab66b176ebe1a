/*
 * Draws a dimmed overlay the size of the view with a transparent rectangular hole over a chosen
 * view, and marks the hole either with two translucent circles or with an icon. highlightElement
 * stores the hole, the touch callback and the style, then invalidates. Each onDraw rebuilds the
 * overlay bitmap from that state. Touches inside the hole fire the callback and are left
 * unconsumed, and touches elsewhere are consumed.
 */
package it.jalvatia.android.ui.common.customviews.discovery

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import es.galrobex.android.R
import it.jalvatia.android.utils.ext.dpToPx
import it.jalvatia.android.utils.ui.getStatusBarHeight

class DiscoveryHoledView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) :
    View(context, attrs, defStyleAttr, defStyleRes) {

    private var iconPosition = IconPosition.CENTER
    private var iconOffset: Int = 0
    private var onTouchCallback: () -> Unit = { }
    /**
     * When true, the hole gets the two circles and no icon.
     */
    private var circleHole = false

    /**
     * Rettangolo che delimita il buco disegnato.
     */
    private var holeRect = Rect(0, 0, width, height)

    /**
     * Paint utilizzato per disegnare le bitmap.
     */
    private val holePaint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
    }

    /**
     * Imposta [holeRect] sulla view da evidenziare.
     */
    fun highlightElement(
        highlightElementView: View,
        onTouchElement: () -> Unit,
        circleHole: Boolean = false,
        iconPosition: IconPosition = IconPosition.CENTER
    ) {
        // The target's window coordinates are shifted up by the status bar height to become this
        // view's local coordinates. They line up only when the overlay's top edge sits at the
        // bottom of the status bar. Example: a target at window (40, 300) with a 24 px status bar
        // and a measured size of 200×80 gives a hole from (40, 276) to (240, 356).
        val location = IntArray(2)
        highlightElementView.getLocationInWindow(location)
        val x = location[0]
        val y = location[1] - getStatusBarHeight(highlightElementView.context)

        // Uses the measured size, so the target must already have been measured.
        holeRect = Rect(x, y, x + highlightElementView.measuredWidth, y + highlightElementView.measuredHeight)
        this.onTouchCallback = onTouchElement
        this.iconPosition = iconPosition
        this.circleHole = circleHole
        invalidate()
    }

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        iconOffset = dpToPx(8, context).toInt()

        // Calls performClick on every event and fires the callback for each event inside the hole,
        // so one tap there can invoke it several times. Returns false so that onTouchEvent still
        // runs.
        setOnTouchListener { v, event ->
            v.performClick()
            when {
                isInsideHole(event.x.toInt(), event.y.toInt()) -> onTouchCallback()
                else -> Unit
            }
            false
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        getBackgroundWithHoleBitmap()?.let { bitmap ->
            canvas.drawBitmap(bitmap, 0f, 0f, holePaint)

            // In circle mode drawing stops after the overlay, so no icon is drawn.
            if (circleHole) return@let

            getIconDiscoveryBitmap()?.let { iconBitmap ->
                val iconHeight = iconBitmap.height
                val iconWidth = iconBitmap.width
                val holeWidth = holeRect.right - holeRect.left
                val holeHeight = holeRect.bottom - holeRect.top

                // Example with a hole from x 40 to 240 and a 48 px icon: CENTER gives 40 + 100 -
                // 24 = 116, and RIGHT gives 240 - 48 - iconOffset. The top is centred the same way
                // using integer division.
                val left = when (iconPosition) {
                    IconPosition.LEFT -> (iconOffset + holeRect.left).toFloat()
                    IconPosition.CENTER -> (holeRect.left + holeWidth / 2 - iconWidth / 2).toFloat()
                    IconPosition.RIGHT -> (holeRect.right - iconWidth - iconOffset).toFloat()
                }
                canvas.drawBitmap(
                    iconBitmap,
                    left,
                    (holeRect.top + holeHeight / 2 - iconHeight / 2).toFloat(),
                    holePaint
                )
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        event?.let {
            // Returning false inside the hole leaves the event unconsumed, so the parent can offer
            // it to views underneath. Everywhere else, and for a null event, the overlay consumes
            // it.
            return !isInsideHole(it.x.toInt(), it.y.toInt())
        } ?: return true
    }

    /**
     * Ritorna la [Bitmap] che rappresenta lo schermo e il buco specificato da [holeRect].
     */
    private fun getBackgroundWithHoleBitmap(): Bitmap? {
        // A new bitmap the size of the view is made on every draw. Bitmap.createBitmap rejects a
        // zero width or height, so this relies on the view having been laid out.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.let { bitmap ->
            val canvas = Canvas(bitmap)
            val backgroundPaint = Paint().apply {
                color = ContextCompat.getColor(context, R.color.neutral_dark_t1_a80)
            }
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), backgroundPaint)

            // The circles are painted before the hole is cleared, so the rectangle inside them
            // still ends up transparent.
            if (circleHole) {
                drawCircles(backgroundPaint, canvas)
            }

            // The shared paint is switched to CLEAR only at this point; switching it earlier would
            // erase the circles instead of drawing them.
            backgroundPaint.apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                color = Color.TRANSPARENT
            }
            canvas.drawRect(holeRect, backgroundPaint)
            return bitmap
        }
    }

    private fun drawCircles(backgroundPaint: Paint, canvas: Canvas) {
        // Both circles share one translucent colour and one centre, so the inner disc is painted
        // twice and looks brighter than the outer ring.
        drawCircle(backgroundPaint, canvas, resources.getDimension(R.dimen.outside_circle_radius))

        drawCircle(backgroundPaint, canvas, resources.getDimension(R.dimen.inside_circle_radius))
    }

    private fun drawCircle(backgroundPaint: Paint, canvas: Canvas, outsideCircleRadius: Float) {
        backgroundPaint.apply {
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, R.color.neutral_light_t1_a20)
        }
        canvas.drawCircle(
            holeRect.exactCenterX(),
            holeRect.exactCenterY(),
            outsideCircleRadius,
            backgroundPaint
        )
    }

    private fun getIconDiscoveryBitmap(): Bitmap? {
        val drawable = ContextCompat.getDrawable(
            context,
            R.drawable.artwork_highlight_discovery
        )

        var bitmap: Bitmap? = null
        drawable?.let {
            // Rasterises the drawable at its intrinsic size; the result stays null when the
            // drawable cannot be loaded.
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight
            drawable.setBounds(0, 0, width, height)
            bitmap = drawable.toBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        return bitmap
    }

    private fun isInsideHole(x: Int, y: Int): Boolean {
        with(holeRect) {
            // The strict comparisons leave out the edges. The empty hole set at construction, when
            // width and height are still 0, contains no point.
            if (x > left &&
                x < right &&
                y > top &&
                y < bottom
            ) {
                return true
            } else {
                return false
            }
        }
    }

    enum class IconPosition {
        LEFT, CENTER, RIGHT
    }

    companion object
}
