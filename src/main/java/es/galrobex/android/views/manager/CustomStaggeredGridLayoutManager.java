/*
 * A StaggeredGridLayoutManager that keeps the stock layout but turns off predictive item
 * animations.
 */
package es.galrobex.android.views.manager;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public CustomStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    /**
     * Returning false makes RecyclerView skip the pre-layout pass for these animations, and final
     * stops subclasses from turning it back on.
     */
    @Override
    public final boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
