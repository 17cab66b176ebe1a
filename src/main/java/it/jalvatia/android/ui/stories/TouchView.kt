/*
 * Turns raw touches into three callbacks for an optional listener. Each event first goes through
 * onTouchEvent, which reports the end of a touch on up or cancel. It then passes the event to a
 * gesture detector driven by the nested handler, which reports a press on each down and a tap on a
 * single tap-up. The detector's result is what the view returns.
 */
package it.jalvatia.android.ui.stories

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.core.view.GestureDetectorCompat

/*  Encapsulates gesture detector handling for tap and release events.
    Having a custom view allows click handling while also receiving a
    callback for release event.
 */
class TouchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    class GestureHandler(private val view: TouchView) : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true makes the detector consume the down, so the view keeps getting the rest
         * of the gesture.
         */
        override fun onDown(e: MotionEvent) = true.also {
            view.gestureListener?.onPress()
        }

        override fun onSingleTapUp(e: MotionEvent) = true.also {
            view.gestureListener?.onTap()
        }
    }

    interface GestureCallback {
        fun onPress()
        fun onTap()
        fun onTouchEnd()
    }

    /**
     * When null, touches are still consumed but nothing is reported.
     */
    var gestureListener: GestureCallback? = null

    private val gestureDetector by lazy { GestureHandler(this@TouchView) }
    private val gestureDetectorCompat = GestureDetectorCompat(
        context,
        gestureDetector
    )


    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {

        // This runs before the detector sees the up, so on a tap onTouchEnd arrives before onTap.
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            gestureListener?.onTouchEnd()
        }

        return gestureDetectorCompat.onTouchEvent(event)
    }
}
