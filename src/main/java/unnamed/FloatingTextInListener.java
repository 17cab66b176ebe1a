package unnamed;

import android.view.View;
import android.view.animation.Animation;

import es.galrobex.android.fragment.BrochureGridFragment;

/** End of the old brochure grid's floating location text animation: the text is left GONE. */
public class FloatingTextInListener implements Animation.AnimationListener {
    private final BrochureGridFragment fragment;

    public FloatingTextInListener(BrochureGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.mFloatingLocationText.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
