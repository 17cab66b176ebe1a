/*
 * Paints, before the rows are drawn, a strip under each attached child, inset by the list's
 * horizontal padding, in a colour resolved once at construction.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import es.galrobex.android.R;

/** A one-pixel divider line under each row of a list. */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public ListDividerDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.listItemDividerColor));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The strip covers y from the child's bottom to one pixel below it, so a child ending
            // at 120 fills 120 to 121.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + 1, paint);
        }
    }
}
