/*
 * Hides the old home screen's loading GIF when its fade-out animation ends; start and repeat
 * events do nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import es.galrobex.android.ui.activities.HomeActivity;

/** End of the old home screen's loading fade: its mGifLoading is hidden. */
public class GifAnimationListener implements Animation.AnimationListener {
    private final HomeActivity activity;

    public GifAnimationListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Nothing changes when the activity holds no loading view, so a null field cannot throw
        // here.
        if (activity.mGifLoading != null) {
            activity.mGifLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
