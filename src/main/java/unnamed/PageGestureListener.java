package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import es.galrobex.android.views.BoringPageView;

/**
 * A page's taps and drags: a double tap steps the zoom (BoringPageView.cycleZoom), a drag pans the
 * zoomed image from where the finger went down.
 */
public class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final BoringPageView view;

    public PageGestureListener(BoringPageView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        BoringPageView.setLastX(view, e.getX());
        BoringPageView.setLastY(view, e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        view.cycleZoom(e);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (BoringPageView.getCanScrollFlag(view)) {
            BoringPageView.drag(view, e2.getX(), e2.getY());
        }
        return true;
    }
}
