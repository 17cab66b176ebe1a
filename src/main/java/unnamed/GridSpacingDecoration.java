/*
 * Adds 8dp gaps around the tiles of a fixed-column grid, shared out so outer edges and inner
 * gutters come out equal.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Even 8dp gaps between the tiles of a grid of the given column count and at its edges. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int columns;

    public GridSpacingDecoration(Context context, int columns) {
        // Converts 8dp to pixels, so a density of 2.0 gives 16.
        this.space = Math.round(8 * context.getResources().getDisplayMetrics().density);
        // A column count of zero or less counts as one column, which avoids dividing by zero
        // below.
        this.columns = columns > 0 ? columns : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = position % columns;
        // With 3 columns and space 16, column 0 gets 16/5, column 1 gets 11/10 and column 2 gets
        // 6/16, so every gutter adds up to 16.
        outRect.left = space - column * space / columns;
        outRect.right = (column + 1) * space / columns;
        // Only the first row gets a top gap; each row's bottom gap also separates it from the next
        // row.
        if (position < columns) {
            outRect.top = space;
        }
        outRect.bottom = space;
    }
}
