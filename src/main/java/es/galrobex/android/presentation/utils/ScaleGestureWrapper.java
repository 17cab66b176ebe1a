package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import es.galrobex.android.presentation.views.BoringPageView;

/**
 * Wraps a {@link ScaleGestureDetector} that forwards scale gestures to a {@link BoringPageView}.
 */
public class ScaleGestureWrapper {
    private ScaleGestureDetector mScaleInstance;

    // Fails loading this class when ScaleGestureDetector is not available
    static {
        try {
            // A failed lookup aborts class loading, so callers find out by calling checkAvailable.
            Class.forName("android.view.ScaleGestureDetector");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * NoSuchMethodError is declared so callers can handle a platform without this detector
     * constructor.
     */
    public ScaleGestureWrapper(Context context, final BoringPageView pageView) throws NoSuchMethodError {
        mScaleInstance = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                pageView.scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), false);
                // Returning true makes the detector measure the next scale factor from this event,
                // so scaleImage receives step by step factors rather than a running total.
                return true;
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mScaleInstance.onTouchEvent(event);
    }

    /** Calling this loads the class, which runs the availability check above. */
    public static void checkAvailable() {
    }
}
