/*
 * Wires the views of one favourites row into a WelcomeFavouritesAdapter holder: bind finds the
 * layout, image, name and favourite icon by id in the source and casts each to its field type, and
 * unbind clears all four fields. The first three ids are the same ones the loyalty-card row binds,
 * so both layouts must define them.
 */
package es.galrobex.android.ui.adapter;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import es.galrobex.android.R;

public class WelcomeFavouritesAdapter$ViewHolder$$ViewBinder<T extends WelcomeFavouritesAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_loyaltycard_layout, "field 'layout'");
    target.layout = finder.castView(view, R.id.list_loyaltycard_layout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.list_loyaltycard_image, "field 'image'");
    target.image = finder.castView(view, R.id.list_loyaltycard_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.fragment_card_retailers_name, "field 'name'");
    target.name = finder.castView(view, R.id.fragment_card_retailers_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.list_welcome_favourites_favourite, "field 'favourite'");
    target.favourite = finder.castView(view, R.id.list_welcome_favourites_favourite, "field 'favourite'");
  }

  @Override public void unbind(T target) {
    target.layout = null;
    target.image = null;
    target.name = null;
    target.favourite = null;
  }
}
