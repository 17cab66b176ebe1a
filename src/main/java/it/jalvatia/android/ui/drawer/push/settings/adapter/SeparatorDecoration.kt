/*
 * Draws a separator drawable under each RecyclerView row except the last adapter item.
 * getItemOffsets reserves the drawable's intrinsic height below the row, and onDraw paints into
 * that space.
 */
package it.jalvatia.android.ui.drawer.push.settings.adapter

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Draws the separator below every row but the last. */
class SeparatorDecoration(private val separator: Drawable) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Example: with 5 items, positions 0–3 get the offset and position 4 gets none.
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) outRect.bottom = separator.intrinsicHeight
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) >= state.itemCount - 1) continue
            // Spans the list's width inside its horizontal padding, starting at the child's bottom
            // edge.
            separator.setBounds(parent.paddingLeft, child.bottom, parent.width - parent.paddingRight, child.bottom + separator.intrinsicHeight)
            separator.draw(canvas)
        }
    }
}
