/*
 * Connects CodeReaderActivity's annotated fields to views under a given root and routes taps on
 * the manual button to onManualButtonClick. unbind undoes this once, clearing the references it
 * set.
 */
package es.galrobex.android.presentation.ui.activities;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.galrobex.android.R;

public class CodeReaderActivity_ViewBinding implements Unbinder {
  private CodeReaderActivity target;

  private View buttonManualView;

  @UiThread
  public CodeReaderActivity_ViewBinding(CodeReaderActivity target) {
    // With no root given, the window's decor view is searched, so the content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CodeReaderActivity_ViewBinding(final CodeReaderActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or has the wrong type; the quoted text names the
    // field or method in that error.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSurfaceLayout = Utils.findRequiredViewAsType(source, R.id.surface_layout, "field 'mSurfaceLayout'", FrameLayout.class);
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'mCameraView'", SurfaceView.class);
    target.mScannerLine = Utils.findRequiredView(source, R.id.scanner_line, "field 'mScannerLine'");
    target.mBubbleView = Utils.findRequiredView(source, R.id.bubble_view, "field 'mBubbleView'");
    view = Utils.findRequiredView(source, R.id.button_manual, "method 'onManualButtonClick'");
    buttonManualView = view;
    // The debouncing listener collapses rapid repeat taps into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onManualButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CodeReaderActivity target = this.target;
    // A second unbind throws; target is nulled first so that this check trips on any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mCameraView = null;
    target.mScannerLine = null;
    target.mBubbleView = null;

    // The listener is removed so the button no longer holds a reference to the activity.
    buttonManualView.setOnClickListener(null);
    buttonManualView = null;
  }
}
