/*
 * Wires a FavouriteDetailsAdapter.ViewHolder to its layout. The constructor looks up each view by
 * id in the source view and stores it in the matching holder field, and unbind releases those
 * references. Construction has to come first, and unbind can run only once per instance.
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

public class FavouriteDetailsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FavouriteDetailsAdapter.ViewHolder target;

  /**
   * Every lookup is required, so a layout that lacks one of these ids, or has a view of the wrong
   * type, makes construction fail instead of leaving a field null. The quoted field name describes
   * which view was missing.
   */
  @UiThread public FavouriteDetailsAdapter$ViewHolder_ViewBinding(FavouriteDetailsAdapter.ViewHolder target,
                                                                  View source) {
    this.target = target;

    target.brochureContainer = Utils.findRequiredView(source, R.id.brochure_container, "field 'brochureContainer'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.textOverlay = Utils.findRequiredView(source, R.id.image_overlay_text, "field 'textOverlay'");
    target.validity = Utils.findRequiredViewAsType(source, R.id.validity, "field 'validity'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distance'", TextView.class);
    target.distanceLayout = Utils.findRequiredView(source, R.id.distanceLayout, "field 'distanceLayout'");
  }

  @Override @CallSuper public void unbind() {
    FavouriteDetailsAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding must be released
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.brochureContainer = null;
    target.title = null;
    target.image = null;
    target.textOverlay = null;
    target.validity = null;
    target.distance = null;
  }
}
