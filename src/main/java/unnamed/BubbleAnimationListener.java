/*
 * Shows the activity's bubble view when the animation it listens to ends. Start and repeat do
 * nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import es.galrobex.android.ui.activities.CodeReaderActivity;

/** Makes the reader's hint bubble visible when its entry animation ends. */
public class BubbleAnimationListener implements Animation.AnimationListener {
    private final CodeReaderActivity activity;

    public BubbleAnimationListener(CodeReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Set only at the end, so the bubble keeps its earlier visibility while the animation
        // runs.
        activity.mBubbleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
