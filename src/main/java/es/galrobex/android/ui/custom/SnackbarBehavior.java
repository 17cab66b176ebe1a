package es.galrobex.android.ui.custom;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar$SnackbarLayout;
import android.util.AttributeSet;
import android.view.View;

import unnamed.LayoutBehavior;
import unnamed.ViewHelper;

@Keep
public class SnackbarBehavior extends LayoutBehavior<View> {

    public SnackbarBehavior() {
        super();
    }

    public SnackbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean layoutDependsOn(View child) {
        return child instanceof Snackbar$SnackbarLayout;
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Lifts the child by the Snackbar's visible part. Height 48 at translationY 0 gives -48;
        // while sliding in at translationY 48 it gives 0. The child is never moved down.
        float translationY = Math.min(0, ViewHelper.getTranslationY(dependency) - dependency.getHeight());
        ViewHelper.setTranslationY(child, translationY);
        // Returning true reports that the child's position changed.
        return true;
    }

    @Override
    public final void onDependentViewRemoved(View dependency) {
        ViewHelper.animate(dependency)
                .translationY(0)
                .start();
    }
}
