/*
 * Hides the old home screen's solid background when its fade-out animation ends, and ignores start
 * and repeat events.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import es.galrobex.android.ui.activities.HomeActivity;

/** End of the old home screen's loading fade: its mSolidBackground is hidden. */
public class HideAnimationListener implements Animation.AnimationListener {
    private final HomeActivity activity;

    public HideAnimationListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Nothing changes when the activity holds no background view.
        if (activity.mSolidBackground != null) {
            activity.mSolidBackground.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
