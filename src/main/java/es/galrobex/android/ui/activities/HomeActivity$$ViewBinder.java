package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

/**
 * Binds every annotated view of the activity layout. Each lookup is required, so a layout without
 * one of these ids fails at bind time rather than leaving a null field.
 */
public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689653, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, 2131689653, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, 2131689657, "field 'mNavigationView'");
    target.mNavigationView = finder.castView(view, 2131689657, "field 'mNavigationView'");
    view = finder.findRequiredView(source, 2131689633, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, 2131689633, "field 'mToolBar'");
    view = finder.findRequiredView(source, 2131689660, "field 'mGifLoading'");
    target.mGifLoading = finder.castView(view, 2131689660, "field 'mGifLoading'");
    // Both background layers are declared as plain View, so no cast is needed.
    view = finder.findRequiredView(source, 2131689659, "field 'mTranslucentBackground'");
    target.mTranslucentBackground = view;
    view = finder.findRequiredView(source, 2131689658, "field 'mSolidBackground'");
    target.mSolidBackground = view;
    view = finder.findRequiredView(source, 2131689656, "field 'mBadge'");
    target.mBadge = finder.castView(view, 2131689656, "field 'mBadge'");
    view = finder.findRequiredView(source, 2131689661, "field 'mDebugDpi'");
    target.mDebugDpi = finder.castView(view, 2131689661, "field 'mDebugDpi'");
    view = finder.findRequiredView(source, 2131689662, "field 'mDebugApi'");
    target.mDebugApi = finder.castView(view, 2131689662, "field 'mDebugApi'");
  }

  /**
   * Clears every bound field so the activity holds no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.mDrawerLayout = null;
    target.mNavigationView = null;
    target.mToolBar = null;
    target.mGifLoading = null;
    target.mTranslucentBackground = null;
    target.mSolidBackground = null;
    target.mBadge = null;
    target.mDebugDpi = null;
    target.mDebugApi = null;
  }
}
