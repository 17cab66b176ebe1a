package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.app.ActionBar;

import es.galrobex.android.ui.activities.ViewerActivity;

/** The viewer's top bar has slid away: the action bar is hidden (showBars brings it back). */
public class ToolbarHideListener extends AnimatorListenerAdapter {
    private final ViewerActivity activity;

    public ToolbarHideListener(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }
}
