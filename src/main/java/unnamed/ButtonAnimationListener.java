/*
 * Reacts to an animation's end by swapping the welcome screen's button for its loading view; start
 * and repeat events do nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import es.galrobex.android.ui.activities.WelcomeActivity;

/** When the welcome button's press animation ends, the button gives way to the spinner. */
public class ButtonAnimationListener implements Animation.AnimationListener {
    private final WelcomeActivity activity;

    public ButtonAnimationListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the views around
        // it do not shift while the loading view shows.
        activity.mButton.setVisibility(View.INVISIBLE);
        activity.mLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
