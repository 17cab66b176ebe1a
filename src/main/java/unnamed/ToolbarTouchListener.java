package unnamed;

import android.view.MotionEvent;
import android.view.View;

import es.galrobex.android.ui.activities.ViewerSearchProductActivity;

/**
 * A touch on the product-search viewer's toolbar keeps its bars up: the pending hide is dropped.
 * The touch goes on to the toolbar.
 */
public class ToolbarTouchListener implements View.OnTouchListener {
    private final ViewerSearchProductActivity activity;

    public ToolbarTouchListener(ViewerSearchProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ViewerSearchProductActivity.getDelayHandler(activity)
                .removeCallbacks(ViewerSearchProductActivity.getHideToolbarRunnable(activity));
        return false;
    }
}
