package es.galrobex.android.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import es.galrobex.android.views.ParallaxView;

/**
 * Binds the empty view, progress view and parallax view. After unbind these fields are null. The
 * empty view uses the same id as in LoyaltyCardFragment.
 */
public class InboxFragment$$ViewBinder<T extends InboxFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689755, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, 2131689752, "field 'mLoading'");
    target.mLoading = view;
    view = finder.findRequiredView(source, 2131689521, "field 'mParallaxView'");
    target.mParallaxView = finder.castView(view, 2131689521, "field 'mParallaxView'");
  }

  @Override public void unbind(T target) {
    target.mEmptyView = null;
    target.mLoading = null;
    target.mParallaxView = null;
  }
}
