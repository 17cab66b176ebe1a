/*
 * Connects a ReportNewStoreActivity to its views. It puts the toolbar into mToolBar and attaches a
 * debouncing click listener to the send button that forwards to buttonsClickHandler. The button is
 * kept in view7f0902ce so that unbind can detach the listener. unbind may run once, and a second
 * call throws.
 */
package es.galrobex.android.presentation.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.galrobex.android.R;

public class ReportNewStoreActivity_ViewBinding implements Unbinder {
  private ReportNewStoreActivity target;

  private View view7f0902ce;

  @UiThread
  public ReportNewStoreActivity_ViewBinding(ReportNewStoreActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportNewStoreActivity_ViewBinding(final ReportNewStoreActivity target, View source) {
    this.target = target;

    View view;
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'mToolBar'", Toolbar.class);
    // Throws if the layout lacks R.id.sendNewStore; the description string names the method in
    // that error.
    view = Utils.findRequiredView(source, R.id.sendNewStore, "method 'buttonsClickHandler'");
    view7f0902ce = view;
    // A click arriving right after another is dropped, which keeps a double tap from running
    // sendMail twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.buttonsClickHandler(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportNewStoreActivity target = this.target;
    // target is nulled below, so this marks a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;

    view7f0902ce.setOnClickListener(null);
    view7f0902ce = null;
  }
}
