/*
 * Connects LoyaltyCardFragment's grid, empty view, parallax view and root layout to an inflated
 * layout, and sends clicks on the fab to the fragment through AddCardClickListener. unbind sets
 * the four fields back to null.
 */
package es.galrobex.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import es.galrobex.android.R;

import unnamed.AddCardClickListener;

public class LoyaltyCardFragment$$ViewBinder<T extends LoyaltyCardFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cardBrochureGrid, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.cardBrochureGrid, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.mail_empty_view, "field 'mEmptyView'");
    // mEmptyView is declared as a plain View, so it is stored without a cast.
    target.mEmptyView = view;
    view = finder.findRequiredView(source, R.id.parallaxImageView, "field 'mParallaxView'");
    target.mParallaxView = finder.castView(view, R.id.parallaxImageView, "field 'mParallaxView'");
    view = finder.findRequiredView(source, R.id.loyaltyCardsFragmentRootLayout, "field 'mRootLayout'");
    target.mRootLayout = finder.castView(view, R.id.loyaltyCardsFragmentRootLayout, "field 'mRootLayout'");
    view = finder.findRequiredView(source, R.id.fab, "method 'onAddCardClick'");
    // The fab id matches the @OnClick on onAddCardClick, so change both together; unbind below
    // leaves this listener on the view.
    view.setOnClickListener(new AddCardClickListener(this, target));
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mParallaxView = null;
    target.mRootLayout = null;
  }
}
