/*
 * Fills the three view fields of a CardRetailerAdapter.ViewHolder from its row view by resource id
 * and sets them to null in unbind, which can run only once.
 */
package es.galrobex.android.presentation.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.galrobex.android.R;

public class CardRetailerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CardRetailerAdapter.ViewHolder target;

  @UiThread
  public CardRetailerAdapter$ViewHolder_ViewBinding(CardRetailerAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout or the view has the wrong class;
    // image comes from R.id.logo.
    target.image = Utils.findRequiredViewAsType(source, R.id.logo, "field 'image'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.item = Utils.findRequiredView(source, R.id.item, "field 'item'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CardRetailerAdapter.ViewHolder target = this.target;
    // target is cleared before the fields, so a repeat call fails this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.name = null;
    target.item = null;
  }
}
