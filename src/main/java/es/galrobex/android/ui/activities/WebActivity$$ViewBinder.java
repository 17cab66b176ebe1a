/*
 * Attaches the web view, toolbar and loading indicator of the WebActivity layout to its fields
 * with ButterKnife. Each id must exist, or findRequiredView throws. unbind nulls the same three
 * fields; there is no parent binder to call.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import es.galrobex.android.R;

public class WebActivity$$ViewBinder<T extends WebActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_view, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.web_view, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.web_loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.web_loading, "field 'mLoading'");
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
    target.mToolBar = null;
    target.mLoading = null;
  }
}
