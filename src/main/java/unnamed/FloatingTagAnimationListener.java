package unnamed;

import android.view.View;
import android.view.animation.Animation;

import es.galrobex.android.ui.activities.ViewerSearchProductActivity;

/**
 * The product-search viewer's floating tag (and its overlay) has faded: the overlay is gone, the
 * tag too unless only the overlay faded, and the bars come back when the change hides the tag.
 */
public class FloatingTagAnimationListener implements Animation.AnimationListener {
    private final ViewerSearchProductActivity activity;
    private final boolean onlyPreview;
    private final boolean hide;

    public FloatingTagAnimationListener(ViewerSearchProductActivity activity, boolean onlyPreview, boolean hide) {
        this.activity = activity;
        this.onlyPreview = onlyPreview;
        this.hide = hide;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.overlayView.setVisibility(View.GONE);
        if (!onlyPreview) {
            activity.mFloatingTag.setVisibility(View.GONE);
        }
        if (hide) {
            activity.showBars();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
