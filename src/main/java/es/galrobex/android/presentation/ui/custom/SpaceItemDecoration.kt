package es.galrobex.android.presentation.ui.custom

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps for a grid of [columns] columns: every tile gets the same space ([spaceRes]) between
 * it and its neighbours and at the outer edges, and the columns keep the same width.
 */
class SpaceItemDecoration(context: Context, @DimenRes spaceRes: Int, private val columns: Int) :
    RecyclerView.ItemDecoration() {

    private val space: Int = context.resources.getDimensionPixelSize(spaceRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val spanCount = if (columns > 0) columns else 1
        val column = position % spanCount
        // Each column gives away the same total, so all tiles end up the same width
        outRect.left = space - column * space / spanCount
        outRect.right = (column + 1) * space / spanCount
        if (position < spanCount) {
            outRect.top = space
        }
        outRect.bottom = space
    }
}
