package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

/**
 * Binds the five views that ViewerActivity marks with Bind. findRequiredView fails when an id is
 * missing, so the layout must contain all five.
 */
public class ViewerActivity$$ViewBinder<T extends ViewerActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689659, "field 'mTranslucentBackground'");
    target.mTranslucentBackground = view;
    view = finder.findRequiredView(source, 2131689697, "field 'mPreviewMenuItem'");
    target.mPreviewMenuItem = finder.castView(view, 2131689697, "field 'mPreviewMenuItem'");
    view = finder.findRequiredView(source, 2131689633, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, 2131689633, "field 'mToolBar'");
    view = finder.findRequiredView(source, 2131689696, "field 'mToolBarBottom'");
    target.mToolBarBottom = finder.castView(view, 2131689696, "field 'mToolBarBottom'");
    view = finder.findRequiredView(source, 2131689702, "field 'mDoublePageItem'");
    target.mDoublePageItem = finder.castView(view, 2131689702, "field 'mDoublePageItem'");
  }

  /**
   * Nulls the same five fields, so any use after unbind sees null.
   */
  @Override public void unbind(T target) {
    target.mTranslucentBackground = null;
    target.mPreviewMenuItem = null;
    target.mToolBar = null;
    target.mToolBarBottom = null;
    target.mDoublePageItem = null;
  }
}
