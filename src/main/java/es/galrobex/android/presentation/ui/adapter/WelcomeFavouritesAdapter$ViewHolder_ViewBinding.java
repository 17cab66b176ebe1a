/*
 * Wires a WelcomeFavouritesAdapter.ViewHolder to its tile. The constructor finds the layout,
 * image, name and favourite icon by id, checks their types and stores them in the holder, and
 * unbind drops those references. Each lookup is required, so a layout without one of these views
 * fails at construction, and calling unbind twice throws.
 */
package es.galrobex.android.presentation.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.galrobex.android.R;

public class WelcomeFavouritesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WelcomeFavouritesAdapter.ViewHolder target;

  @UiThread
  public WelcomeFavouritesAdapter$ViewHolder_ViewBinding(WelcomeFavouritesAdapter.ViewHolder target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", ConstraintLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.favourite = Utils.findRequiredViewAsType(source, R.id.fav, "field 'favourite'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeFavouritesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.image = null;
    target.name = null;
    target.favourite = null;
  }
}
