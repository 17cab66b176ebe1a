/*
 * Assigns the online store screen's WebView, toolbar and progress bar to the activity's fields
 * from the layout, and nulls them on unbind. All three ids are required, so a layout missing any
 * of them makes the constructor fail. After unbind, the delayed task in the activity finds
 * mLoading null and does nothing.
 */
package es.galrobex.android.presentation.ui.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.galrobex.android.R;

public class OnlineStoreActivity_ViewBinding implements Unbinder {
  private OnlineStoreActivity target;

  @UiThread
  public OnlineStoreActivity_ViewBinding(OnlineStoreActivity target) {
    // Uses the decor view as the search root, covering the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OnlineStoreActivity_ViewBinding(OnlineStoreActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnlineStoreActivity target = this.target;
    // Guards against a second unbind by throwing once the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.mToolBar = null;
    target.mLoading = null;
  }
}
