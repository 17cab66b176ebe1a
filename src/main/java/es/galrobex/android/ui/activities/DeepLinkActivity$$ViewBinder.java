package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds only the loading animation, which onCreate uses on the online path. The layout must
 * contain it or bind fails.
 */
public class DeepLinkActivity$$ViewBinder<T extends DeepLinkActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689660, "field 'mGifLoading'");
    target.mGifLoading = finder.castView(view, 2131689660, "field 'mGifLoading'");
  }

  @Override public void unbind(T target) {
    target.mGifLoading = null;
  }
}
