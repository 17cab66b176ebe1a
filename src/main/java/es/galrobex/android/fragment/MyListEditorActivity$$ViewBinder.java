/*
 * ButterKnife binder: bind looks up the required R.id.toolbar view in source, casts it to Toolbar
 * and stores it in target.mToolbar, failing if the view is absent; unbind sets that field back to
 * null.
 */
package es.galrobex.android.fragment;

import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;

import es.galrobex.android.R;

public class MyListEditorActivity$$ViewBinder<T extends MyListEditorActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mToolbar = (Toolbar) finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
  }
}
