/*
 * Wires the views of one loyalty-card row into a LoyaltyCardAdapter holder: bind finds the layout,
 * image, name and first-letter views by id in the source and casts each to its field type, and
 * unbind clears all four fields.
 */
package es.galrobex.android.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import es.galrobex.android.R;

public class LoyaltyCardAdapter$ViewHolder$$ViewBinder<T extends LoyaltyCardAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_loyaltycard_layout, "field 'layout'");
    target.layout = finder.castView(view, R.id.list_loyaltycard_layout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.list_loyaltycard_image, "field 'image'");
    target.image = finder.castView(view, R.id.list_loyaltycard_image, "field 'image'");
    // The name is looked up under fragment_card_retailers_name, the same id the card-retailer row
    // binds, so both row layouts must define it.
    view = finder.findRequiredView(source, R.id.fragment_card_retailers_name, "field 'name'");
    target.name = finder.castView(view, R.id.fragment_card_retailers_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.list_loyaltycard_char, "field 'firstChar'");
    target.firstChar = finder.castView(view, R.id.list_loyaltycard_char, "field 'firstChar'");
  }

  @Override public void unbind(T target) {
    target.layout = null;
    target.image = null;
    target.name = null;
    target.firstChar = null;
  }
}
