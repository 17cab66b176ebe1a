/*
 * Binds the code-reader screen's layout views to CodeReaderActivity's fields and wires the
 * manual-entry button; unbind sets those fields back to null.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import es.galrobex.android.R;

import unnamed.ManualButtonListener;

public class CodeReaderActivity$$ViewBinder<T extends CodeReaderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails with the quoted description if the id is absent from the inflated
    // layout, so every id here must exist in the layout the activity sets as its content.
    view = finder.findRequiredView(source, R.id.corrientes_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.corrientes_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.corrientes_surfaceframelayout, "field 'mSurfaceLayout'");
    target.mSurfaceLayout = finder.castView(view, R.id.corrientes_surfaceframelayout, "field 'mSurfaceLayout'");
    view = finder.findRequiredView(source, R.id.corrientes_camera_view, "field 'mCameraView'");
    target.mCameraView = finder.castView(view, R.id.corrientes_camera_view, "field 'mCameraView'");
    view = finder.findRequiredView(source, R.id.corrientes_scanner_line, "field 'mScannerLine'");
    // The scanner line and bubble fields are typed as plain View, so no cast step is needed for
    // them.
    target.mScannerLine = view;
    view = finder.findRequiredView(source, R.id.corrientes_bubble, "field 'mBubbleView'");
    target.mBubbleView = view;
    view = finder.findRequiredView(source, R.id.corrientes_btn_manual, "method 'onManualButtonClick'");
    // The listener gets both this binder and the target. No field holds the button, so unbind
    // clears only the five fields and the click listener stays set.
    view.setOnClickListener(new ManualButtonListener(this, target));
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mSurfaceLayout = null;
    target.mCameraView = null;
    target.mScannerLine = null;
    target.mBubbleView = null;
  }
}
