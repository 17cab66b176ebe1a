package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import unnamed.WelcomeButtonListener;

/**
 * Binds WelcomeActivity's views. findRequiredView throws if a view is missing, so activity_welcome
 * must contain all four views.
 */
public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689708, "field 'mParallaxView'");
    target.mParallaxView = finder.castView(view, 2131689708, "field 'mParallaxView'");
    view = finder.findRequiredView(source, 2131689576, "field 'mButton' and method 'onButtonClick'");
    target.mButton = view;
    // Button clicks go through WelcomeButtonListener rather than a direct call.
    view.setOnClickListener(new WelcomeButtonListener(this,target));
    view = finder.findRequiredView(source, 2131689688, "field 'mLoading'");
    target.mLoading = finder.castView(view, 2131689688, "field 'mLoading'");
    view = finder.findRequiredView(source, 2131689709, "field 'mCoordinatorLayout'");
    target.mCoordinatorLayout = view;
  }

  /**
   * Nulls every bound field; none may be used after unbind.
   */
  @Override public void unbind(T target) {
    target.mParallaxView = null;
    target.mButton = null;
    target.mLoading = null;
    target.mCoordinatorLayout = null;
  }
}
