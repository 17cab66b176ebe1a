package it.jalvatia.android.ui.drawer.map.filter.decorator

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Keeps a line of space under each row of the filter. */
class MapFilterDecorator(context: Context) : RecyclerView.ItemDecoration() {
    private val space = context.resources.displayMetrics.density.toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
    }
}
