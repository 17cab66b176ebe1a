package unnamed;

import android.content.Context;
import android.view.ScaleGestureDetector;

import es.galrobex.android.views.BoringPageView;

/** A page's pinch zoom: each scale step of the gesture scales the page about its focus. */
public class ScaleHelper {
    public final ScaleGestureDetector detector;

    public ScaleHelper(Context context, final BoringPageView pageView) throws NoSuchMethodError {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                pageView.scaleAt(d.getScaleFactor(), d.getFocusX(), d.getFocusY(), false);
                // true: the next factor is measured from this event, so each step is relative.
                return true;
            }
        });
    }
}
