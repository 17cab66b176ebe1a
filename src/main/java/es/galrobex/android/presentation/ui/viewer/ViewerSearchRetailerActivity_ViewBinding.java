/*
 * Binds the retailer-search viewer activity's bottom toolbar and its action buttons to the
 * activity's fields and click handlers, and undoes those bindings on unbind. The constructor looks
 * each view up by id under the source view, fills three target fields, and attaches debounced
 * click listeners that forward to the activity's handler methods. Every clickable view is also
 * kept in a field of this class so that unbind can detach its listener later. After unbind has run
 * once, this binding cannot be reused: a second call throws.
 */
package es.galrobex.android.presentation.ui.viewer;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.galrobex.android.R;
import es.galrobex.android.presentation.views.ViewerMenuItem;

public class ViewerSearchRetailerActivity_ViewBinding implements Unbinder {
  private ViewerSearchRetailerActivity target;

  private View viewActionPreview;

  private View viewActionPreviewBrochures;

  private View viewActionStores;

  private View viewActionShare;

  private View viewActionNext;

  private View viewActionDoublePage;

  @UiThread
  public ViewerSearchRetailerActivity_ViewBinding(ViewerSearchRetailerActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ViewerSearchRetailerActivity_ViewBinding(final ViewerSearchRetailerActivity target,
      View source) {
    this.target = target;

    View view;
    target.mToolBarBottom = Utils.findRequiredViewAsType(source, R.id.toolbar_bottom, "field 'mToolBarBottom'", LinearLayout.class);
    // The description string is only used in the error raised when the id is not found under
    // source.
    view = Utils.findRequiredView(source, R.id.action_preview, "field 'mPreviewBrochurePagesItem' and method 'onPreviewClick'");
    target.mPreviewBrochurePagesItem = Utils.castView(view, R.id.action_preview, "field 'mPreviewBrochurePagesItem'", ViewerMenuItem.class);
    viewActionPreview = view;
    // The debouncing listener ignores clicks that arrive before the previous click has been
    // handled, so a fast double tap runs onPreviewClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam hands the clicked view to the handler as a ViewerMenuItem; the name and index
        // arguments only label the error if that cast fails.
        target.onPreviewClick(Utils.<ViewerMenuItem>castParam(v, "doClick", 0, "onPreviewClick", 0, ViewerMenuItem.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.action_preview_brochures, "field 'mPreviewBrochuresItem' and method 'onPreviewBrochuresClick'");
    target.mPreviewBrochuresItem = Utils.castView(view, R.id.action_preview_brochures, "field 'mPreviewBrochuresItem'", ViewerMenuItem.class);
    viewActionPreviewBrochures = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPreviewBrochuresClick(Utils.<ViewerMenuItem>castParam(v, "doClick", 0, "onPreviewBrochuresClick", 0, ViewerMenuItem.class));
      }
    });
    // This view and the three after it are bound for clicks only, with no target field, so their
    // handlers are called without arguments.
    view = Utils.findRequiredView(source, R.id.action_stores, "method 'onStoresClick'");
    viewActionStores = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStoresClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_share, "method 'onShareClick'");
    viewActionShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_next, "method 'onNextClick'");
    viewActionNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_double_page, "method 'onDoublePageClick'");
    viewActionDoublePage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoublePageClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewerSearchRetailerActivity target = this.target;
    // The target is nulled below, so a second unbind reaches this check and throws instead of
    // clearing the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBarBottom = null;
    target.mPreviewBrochurePagesItem = null;
    target.mPreviewBrochuresItem = null;

    // Removing each listener drops the anonymous listener, and with it the listener's captured
    // reference to the activity, from the view.
    viewActionPreview.setOnClickListener(null);
    viewActionPreview = null;
    viewActionPreviewBrochures.setOnClickListener(null);
    viewActionPreviewBrochures = null;
    viewActionStores.setOnClickListener(null);
    viewActionStores = null;
    viewActionShare.setOnClickListener(null);
    viewActionShare = null;
    viewActionNext.setOnClickListener(null);
    viewActionNext = null;
    viewActionDoublePage.setOnClickListener(null);
    viewActionDoublePage = null;
  }
}
