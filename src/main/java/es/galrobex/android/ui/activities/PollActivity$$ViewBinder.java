/*
 * Butter Knife binder for PollActivity that binds only the loading progress bar from the source by
 * id and nulls it on unbind; the activity finds its web view and toolbar itself.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import es.galrobex.android.R;

public class PollActivity$$ViewBinder<T extends PollActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.loading, "field 'mLoading'");
  }

  @Override public void unbind(T target) {
    target.mLoading = null;
  }
}
