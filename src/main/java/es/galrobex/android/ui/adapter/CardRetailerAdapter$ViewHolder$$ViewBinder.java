/*
 * Wires the views of one card-retailer row into a CardRetailerAdapter holder: bind looks up each
 * id in the source view and assigns the image, name and card fields, and unbind sets all three
 * back to null so the holder no longer keeps the row's views.
 */
package es.galrobex.android.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import es.galrobex.android.R;

public class CardRetailerAdapter$ViewHolder$$ViewBinder<T extends CardRetailerAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_card_retailers_image, "field 'image'");
    target.image = finder.castView(view, R.id.fragment_card_retailers_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.fragment_card_retailers_name, "field 'name'");
    target.name = finder.castView(view, R.id.fragment_card_retailers_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.fragment_card_retailers_card, "field 'item'");
    // The item field is a plain View, so the found view is stored without a castView call.
    target.item = view;
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.name = null;
    target.item = null;
  }
}
