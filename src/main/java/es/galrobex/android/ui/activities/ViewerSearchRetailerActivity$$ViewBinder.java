/*
 * Attaches views of the retailer search viewer layout to ViewerSearchRetailerActivity fields and
 * routes their clicks to its handler methods through ButterKnife's Finder. bind calls the parent
 * binder first so the inherited views are attached, then looks up each id with findRequiredView,
 * which throws when the view is absent, so the layout must contain every id listed here. Each
 * listener is a DebouncingOnClickListener, so a rapid repeat click is dropped before it reaches
 * the activity. unbind calls the parent first, then clears only the three fields bound here.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.R;
import es.galrobex.android.presentation.views.ViewerMenuItem;

public class ViewerSearchRetailerActivity$$ViewBinder<T extends ViewerSearchRetailerActivity> extends ViewerActivity$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.bottom_toolbar, "field 'mToolBarBottom'");
    target.mToolBarBottom = finder.castView(view, R.id.bottom_toolbar, "field 'mToolBarBottom'");
    // One lookup serves both the field and the click handler, and the description string names
    // both uses so an error for a missing view mentions each of them.
    view = finder.findRequiredView(source, R.id.viewer_action_bar_preview, "field 'mPreviewBrochurePagesItem' and method 'onPreviewClick'");
    target.mPreviewBrochurePagesItem = finder.castView(view, R.id.viewer_action_bar_preview, "field 'mPreviewBrochurePagesItem'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // castParam casts the clicked view to ViewerMenuItem, so the handler receives the item
          // itself and can mark it selected.
          target.onPreviewClick(finder.<ViewerMenuItem>castParam(p0, "doClick", 0, "onPreviewClick", 0));
        }
      });
    view = finder.findRequiredView(source, R.id.previewBrochuresItem, "field 'mPreviewBrochuresItem' and method 'onPreviewBrochuresClick'");
    target.mPreviewBrochuresItem = finder.castView(view, R.id.previewBrochuresItem, "field 'mPreviewBrochuresItem'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPreviewBrochuresClick(finder.<ViewerMenuItem>castParam(p0, "doClick", 0, "onPreviewBrochuresClick", 0));
        }
      });
    // The stores, share, memo and double-page views are looked up only to attach listeners; no
    // field keeps them.
    view = finder.findRequiredView(source, R.id.viewer_action_bar_stores, "method 'onStoresClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onStoresClick();
        }
      });
    view = finder.findRequiredView(source, R.id.viewer_action_bar_share, "method 'onShareClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareClick();
        }
      });
    view = finder.findRequiredView(source, R.id.viewer_action_bar_memo, "method 'onMemoClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMemoClick();
        }
      });
    view = finder.findRequiredView(source, R.id.viewer_action_bar_double, "method 'onDoublePageClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onDoublePageClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.mToolBarBottom = null;
    target.mPreviewBrochurePagesItem = null;
    target.mPreviewBrochuresItem = null;
  }
}
