/*
 * Fills MapSearchParentFragment's toolbar and loading view from a root view, throwing
 * IllegalStateException if either id is missing.
 */
package es.galrobex.android.presentation.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.galrobex.android.R;

public class MapSearchParentFragment_ViewBinding implements Unbinder {
  private MapSearchParentFragment target;

  @UiThread
  public MapSearchParentFragment_ViewBinding(MapSearchParentFragment target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.mLoading = Utils.findRequiredView(source, R.id.map_loading, "field 'mLoading'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MapSearchParentFragment target = this.target;
    // unbind clears both fields; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mLoading = null;
  }
}
