/*
 * Binds five views from the source into fields of a ViewerActivity by resource id, casting four of
 * them to the field types, and unbind clears the same five fields again. ButterKnife's
 * findRequiredView fails when an id is absent from the source, so bind only suits a layout that
 * contains all five views.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import es.galrobex.android.R;

public class ViewerActivity$$ViewBinder<T extends ViewerActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // The translucent background is assigned as a plain View, so it needs no castView step, unlike
    // the other four.
    view = finder.findRequiredView(source, R.id.translucent_background, "field 'mTranslucentBackground'");
    target.mTranslucentBackground = view;
    view = finder.findRequiredView(source, R.id.viewer_action_bar_preview, "field 'mPreviewMenuItem'");
    target.mPreviewMenuItem = finder.castView(view, R.id.viewer_action_bar_preview, "field 'mPreviewMenuItem'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.bottom_toolbar, "field 'mToolBarBottom'");
    target.mToolBarBottom = finder.castView(view, R.id.bottom_toolbar, "field 'mToolBarBottom'");
    view = finder.findRequiredView(source, R.id.viewer_action_bar_double, "field 'mDoublePageItem'");
    target.mDoublePageItem = finder.castView(view, R.id.viewer_action_bar_double, "field 'mDoublePageItem'");
  }

  /**
   * Setting each field back to null drops the activity's references to views from the old layout.
   */
  @Override public void unbind(T target) {
    target.mTranslucentBackground = null;
    target.mPreviewMenuItem = null;
    target.mToolBar = null;
    target.mToolBarBottom = null;
    target.mDoublePageItem = null;
  }
}
