/*
 * A FrameLayout that holds one ProgressBar, added when the view is built, so it needs no layout
 * file.
 */
package it.jalvatia.android.ui.common.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

/** The program's loading spinner, centred in its space. */
class DCLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        // Gravity.CENTER in the frame's layout params keeps the spinner centred, whatever size the
        // view is given.
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }
}
