/*
 * Binds HomeActivity's view fields to views in its layout, looked up by resource ID, and clears
 * them again. bind fetches each required view through the Finder, casts it to the field's declared
 * type and assigns it. unbind sets the same nine fields back to null.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import es.galrobex.android.R;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ViewBinder<T> {
  /**
   * Each field description passed to the Finder names the field in the error reported when the
   * view with that ID is missing. Every one of these views is therefore mandatory in the layout.
   */
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.navigation_view, "field 'mNavigationView'");
    target.mNavigationView = finder.castView(view, R.id.navigation_view, "field 'mNavigationView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.gif_loading, "field 'mGifLoading'");
    target.mGifLoading = finder.castView(view, R.id.gif_loading, "field 'mGifLoading'");
    // mTranslucentBackground and mSolidBackground are declared as plain View, so the found view is
    // assigned directly without a cast.
    view = finder.findRequiredView(source, R.id.layout_translucent_bg, "field 'mTranslucentBackground'");
    target.mTranslucentBackground = view;
    view = finder.findRequiredView(source, R.id.layout_solid_bg, "field 'mSolidBackground'");
    target.mSolidBackground = view;
    view = finder.findRequiredView(source, R.id.text_badge, "field 'mBadge'");
    target.mBadge = finder.castView(view, R.id.text_badge, "field 'mBadge'");
    view = finder.findRequiredView(source, R.id.text_debug_dpi, "field 'mDebugDpi'");
    target.mDebugDpi = finder.castView(view, R.id.text_debug_dpi, "field 'mDebugDpi'");
    view = finder.findRequiredView(source, R.id.text_debug_api, "field 'mDebugApi'");
    target.mDebugApi = finder.castView(view, R.id.text_debug_api, "field 'mDebugApi'");
  }

  /**
   * Nulls every field that bind set, so the activity no longer holds references to the views.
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
