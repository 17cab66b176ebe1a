/*
 * Connects InboxFragment's empty view, loading view and parallax image to an inflated layout and
 * clears them again in unbind. The empty and loading views are stored uncast because their fields
 * are plain View, and only the parallax view is cast; a missing id makes its lookup fail naming
 * the field.
 */
package es.galrobex.android.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import es.galrobex.android.R;

public class InboxFragment$$ViewBinder<T extends InboxFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mail_empty_view, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, R.id.mail_progress_view, "field 'mLoading'");
    target.mLoading = view;
    view = finder.findRequiredView(source, R.id.parallaxImageView, "field 'mParallaxView'");
    target.mParallaxView = finder.castView(view, R.id.parallaxImageView, "field 'mParallaxView'");
  }

  @Override public void unbind(T target) {
    target.mEmptyView = null;
    target.mLoading = null;
    target.mParallaxView = null;
  }
}
