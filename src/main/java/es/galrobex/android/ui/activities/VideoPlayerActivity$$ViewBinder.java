package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

/**
 * Binds only the toolbar. The other views are found in onCreate. unbind clears the field again.
 */
public class VideoPlayerActivity$$ViewBinder<T extends es.galrobex.android.ui.activities.VideoPlayerActivity> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689633, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, 2131689633, "field 'mToolbar'");
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
  }
}
