package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import es.galrobex.android.ui.activities.ViewerActivity;

/** The viewer's bottom bar has slid away: it is gone (showBars brings it back). */
public class BottomBarHideListener extends AnimatorListenerAdapter {
    private final ViewerActivity activity;

    public BottomBarHideListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.mToolBarBottom.setVisibility(View.GONE);
    }
}
