/*
 * Wires a ProductListAdapter.ViewHolder to its row. The constructor finds the checkbox, the
 * product text field and the remove control by id, checks their types and stores them in the
 * holder. unbind clears them again. A missing or wrongly typed view makes construction fail, and a
 * second unbind throws.
 */
package es.galrobex.android.presentation.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.galrobex.android.R;

public class ProductListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProductListAdapter.ViewHolder target;

  @UiThread public ProductListAdapter$ViewHolder_ViewBinding(ProductListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.productView = Utils.findRequiredViewAsType(source, R.id.product, "field 'productView'", EditText.class);
    target.removeView = Utils.findRequiredView(source, R.id.remove_product, "field 'removeView'");
  }

  @Override @CallSuper public void unbind() {
    ProductListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.productView = null;
    target.removeView = null;
  }
}
