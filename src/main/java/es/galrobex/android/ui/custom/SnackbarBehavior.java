/*
 * Lifts the child view it is attached to above a Snackbar while one is shown, then animates it
 * back to rest when the Snackbar is removed. Both constructors are kept, so the behaviour can be
 * created in code or inflated from layout attributes, and @Keep stops code shrinking from removing
 * them.
 */
package es.galrobex.android.ui.custom;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

@Keep
public class SnackbarBehavior extends CoordinatorLayout.Behavior<View> {

    public SnackbarBehavior() {
        super();
    }

    public SnackbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only Snackbar layouts count as dependencies, so other siblings never move the child.
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // The Snackbar's top edge relative to where it rests, capped at 0 so the child only moves
        // up: a 150 px Snackbar at translationY 0 gives -150, and halfway in at 75 gives -75.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public final void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        // Animates the child back to its resting position instead of jumping there.
        ViewCompat.animate(child)
                .translationY(0)
                .start();
    }
}
