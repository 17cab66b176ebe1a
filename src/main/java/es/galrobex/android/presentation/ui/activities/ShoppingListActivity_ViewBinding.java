/*
 * Connects ShoppingListActivity's view fields to views found by id, and clears them again on
 * unbind. The one-argument constructor searches the activity's decor view, and the two-argument
 * one fills every field from the given root. unbind nulls each field and may run only once.
 */
package es.galrobex.android.presentation.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.galrobex.android.R;

public class ShoppingListActivity_ViewBinding implements Unbinder {
  private ShoppingListActivity target;

  @UiThread
  public ShoppingListActivity_ViewBinding(ShoppingListActivity target) {
    // Searches from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShoppingListActivity_ViewBinding(ShoppingListActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing or the view has
    // another type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", EditText.class);
    target.mProductListView = Utils.findRequiredViewAsType(source, R.id.product_list, "field 'mProductListView'", RecyclerView.class);
    target.mCheckedProductListView = Utils.findRequiredViewAsType(source, R.id.checked_product_list, "field 'mCheckedProductListView'", RecyclerView.class);
    target.mAddProduct = Utils.findRequiredViewAsType(source, R.id.add_product, "field 'mAddProduct'", EditText.class);
    target.mCheckedLayout = Utils.findRequiredViewAsType(source, R.id.checked_list_layout, "field 'mCheckedLayout'", LinearLayout.class);
    target.mCheckedTitle = Utils.findRequiredViewAsType(source, R.id.checked_list_title, "field 'mCheckedTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShoppingListActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTitle = null;
    target.mProductListView = null;
    target.mCheckedProductListView = null;
    target.mAddProduct = null;
    target.mCheckedLayout = null;
    target.mCheckedTitle = null;
  }
}
