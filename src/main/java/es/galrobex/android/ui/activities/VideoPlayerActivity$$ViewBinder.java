/*
 * Looks up the toolbar by id in the source and stores it in the activity's mToolbar field on bind,
 * and clears that field on unbind.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import es.galrobex.android.R;

public class VideoPlayerActivity$$ViewBinder<T extends es.galrobex.android.ui.activities.VideoPlayerActivity> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override
  public void unbind(T target) {
    target.mToolbar = null;
  }
}
