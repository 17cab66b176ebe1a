/*
 * Forwards touch events to a ScaleGestureDetector and turns each pinch step into a scale call on a
 * BoringPageView, passing the step's factor and focus point. The static block loads
 * ScaleGestureDetector when this class is initialized and throws a RuntimeException if that fails.
 * Calling the empty checkAvailable therefore forces the check.
 */
package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import es.galrobex.android.presentation.views.BoringPageView;

public class NewScaleGestureWrapper {
    static {
        try {
            Class.forName("android.view.ScaleGestureDetector");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private ScaleGestureDetector mScaleInstance;

    public NewScaleGestureWrapper(final Context context, final BoringPageView pageView) throws NoSuchMethodError {
        this.mScaleInstance = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous step, so 1.1 means 10% larger than the
                // last event.
                pageView.scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), false);
                return true;
            }
        });
    }

    public static void checkAvailable() {
    }

    public boolean onTouchEvent(MotionEvent event) {
        return this.mScaleInstance.onTouchEvent(event);
    }
}
