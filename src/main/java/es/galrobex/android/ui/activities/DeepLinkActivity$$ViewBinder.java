/*
 * Binds the deep-link loading screen's GIF view into DeepLinkActivity.mGifLoading, failing with
 * the quoted description if the id is absent, and clears it on unbind.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import es.galrobex.android.R;

public class DeepLinkActivity$$ViewBinder<T extends DeepLinkActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.corrientes_gif_loading, "field 'mGifLoading'");
    target.mGifLoading = finder.castView(view, R.id.corrientes_gif_loading, "field 'mGifLoading'");
  }

  @Override public void unbind(T target) {
    target.mGifLoading = null;
  }
}
