package unnamed;

import android.view.View;
import android.view.animation.Animation;

import es.galrobex.android.ui.activities.ViewerActivity;

/** The viewer's overlay has faded out: it is gone, and the bars come back when asked (fadeIn). */
public class OverlayAnimationListener implements Animation.AnimationListener {
    private final ViewerActivity activity;
    private final boolean showBars;

    public OverlayAnimationListener(ViewerActivity activity, boolean showBars) {
        this.activity = activity;
        this.showBars = showBars;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.overlayView.setVisibility(View.GONE);
        if (showBars) {
            activity.showBars();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
