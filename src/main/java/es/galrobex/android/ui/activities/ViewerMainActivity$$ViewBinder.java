/*
 * Wires the viewer screen's action bar views to its activity. After the parent binder runs, each
 * view is looked up by id in the source, the preview view is also stored on the target, and each
 * view gets a click listener built from this binder and the target. Unbinding clears that stored
 * reference.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;

import es.galrobex.android.R;

import unnamed.DoublePageClickListener;
import unnamed.MemoClickListener;
import unnamed.PreviewClickListener;
import unnamed.ShareClickListener;
import unnamed.StoresClickListener;

public class ViewerMainActivity$$ViewBinder<T extends es.galrobex.android.ui.activities.ViewerMainActivity> extends es.galrobex.android.ui.activities.ViewerActivity$$ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // The description string only feeds ButterKnife's error message, so a layout without this id
    // fails here at bind time instead of later on a click.
    view = finder.findRequiredView(source, R.id.viewer_action_bar_preview, "field 'mPreviewBrochurePagesItem' and method 'onPreviewClick'");
    // Only the preview item is kept as a field; the other four views just receive listeners.
    target.mPreviewBrochurePagesItem = finder.castView(view, R.id.viewer_action_bar_preview, "field 'mPreviewBrochurePagesItem'");
    view.setOnClickListener(new PreviewClickListener(this, target, finder));
    view = finder.findRequiredView(source, R.id.viewer_action_bar_stores, "method 'onStoresClick'");
    view.setOnClickListener(new StoresClickListener(this, target));
    view = finder.findRequiredView(source, R.id.viewer_action_bar_share, "method 'onShareClick'");
    view.setOnClickListener(new ShareClickListener(this, target));
    view = finder.findRequiredView(source, R.id.viewer_action_bar_memo, "method 'onMemoClick'");
    view.setOnClickListener(new MemoClickListener(this, target));
    view = finder.findRequiredView(source, R.id.viewer_action_bar_double, "method 'onDoublePageClick'");
    view.setOnClickListener(new DoublePageClickListener(this, target));
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Dropping the reference keeps the target from holding the view once the layout is unbound.
    target.mPreviewBrochurePagesItem = null;
  }
}
