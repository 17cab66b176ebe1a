/*
 * Butter Knife binder for OnlineStoreActivity: bind looks up the web view, toolbar and loading
 * progress bar by id in the source and casts each into its field, and unbind nulls all three.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import es.galrobex.android.R;

public class OnlineStoreActivity$$ViewBinder<T extends OnlineStoreActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.onlineStore_webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.onlineStore_webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.loading, "field 'mLoading'");
  }

  /**
   * Only the references are dropped; the web view is not stopped or destroyed here.
   */
  @Override public void unbind(T target) {
    target.webView = null;
    target.mToolBar = null;
    target.mLoading = null;
  }
}
