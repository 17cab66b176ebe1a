/*
 * Gives every row of the filters list the same left and right inset, read once in pixels from
 * R.dimen.default_margin, with no space above or below.
 */
package it.jalvatia.android.ui.search.activity.filters.decorator

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import es.galrobex.android.R

/** Spaces the rows of the filters screen from the screen's sides. */
class SearchFiltersDecorator(context: Context) : RecyclerView.ItemDecoration() {
    private val margin = context.resources.getDimensionPixelSize(R.dimen.default_margin)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(margin, 0, margin, 0)
    }
}
