package es.galrobex.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import es.galrobex.android.views.ParallaxView;

import unnamed.AddCardClickListener;

/**
 * Binds the grid, empty view, parallax view and root layout, and routes clicks on the add button
 * to onAddCardClick.
 */
public class LoyaltyCardFragment$$ViewBinder<T extends LoyaltyCardFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689763, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, 2131689763, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, 2131689755, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, 2131689521, "field 'mParallaxView'");
    target.mParallaxView = finder.castView(view, 2131689521, "field 'mParallaxView'");
    view = finder.findRequiredView(source, 2131689655, "field 'mRootLayout'");
    target.mRootLayout = finder.castView(view, 2131689655, "field 'mRootLayout'");
    view = finder.findRequiredView(source, 2131689764, "method 'onAddCardClick'");
    view.setOnClickListener(new AddCardClickListener(this, target));
  }

  /**
   * Only the four fields are reset to null. The add button keeps its click listener.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mParallaxView = null;
    target.mRootLayout = null;
  }
}
