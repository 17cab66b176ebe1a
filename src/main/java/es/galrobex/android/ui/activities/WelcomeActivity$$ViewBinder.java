/*
 * Binds the welcome screen's views from a layout source into the fields of a WelcomeActivity, and
 * clears them again on unbind. Each id is looked up with findRequiredView, so a layout missing one
 * of them fails during binding instead of leaving a null field. unbind nulls the same four fields
 * that bind sets.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import es.galrobex.android.R;

import unnamed.WelcomeButtonListener;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.parallax_view, "field 'mParallaxView'");
    target.mParallaxView = finder.castView(view, R.id.parallax_view, "field 'mParallaxView'");
    view = finder.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClick'");
    target.mButton = view;
    // The click listener for the button is built from both this binder and the target activity.
    view.setOnClickListener(new WelcomeButtonListener(this,target));
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.loading, "field 'mLoading'");
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'mCoordinatorLayout'");
    target.mCoordinatorLayout = view;
  }

  @Override public void unbind(T target) {
    target.mParallaxView = null;
    target.mButton = null;
    target.mLoading = null;
    target.mCoordinatorLayout = null;
  }
}
