/*
 * Binds MyListEditorActivity's mToolbar to the toolbar_layout view found under the given root
 * view. When no root is given, it searches the activity's window decor view. unbind sets that
 * field back to null.
 */
package es.galrobex.android.presentation.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.galrobex.android.R;

public class MyListEditorActivity_ViewBinding implements Unbinder {
  private MyListEditorActivity target;

  @UiThread
  public MyListEditorActivity_ViewBinding(MyListEditorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyListEditorActivity_ViewBinding(MyListEditorActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'mToolbar'", Toolbar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    MyListEditorActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
