/*
 * Binds six views of the loyalty card detail layout into LoyaltyCardActivity fields: the toolbar,
 * logo, first-letter badge, barcode image, card number and card name. bind finds each required id
 * in the source, fails when the id is missing and casts the view to the field's type. unbind
 * clears the same six fields, so the activity stops referencing the views.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import es.galrobex.android.R;

/**
 * Clase generada por Butterknife para el acceso de los datos ha cada vista definido al inicio
 * @see LoyaltyCardActivity
 */
public class LoyaltyCardActivity$$ViewBinder<T extends LoyaltyCardActivity>
    implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted field name only labels the error raised when a view cannot be found.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.card_logo, "field 'mLogo'");
    target.mLogo = finder.castView(view, R.id.card_logo, "field 'mLogo'");
    view = finder.findRequiredView(source, R.id.card_name_first_char, "field 'mNameFirstChar'");
    target.mNameFirstChar = finder.castView(view, R.id.card_name_first_char, "field 'mNameFirstChar'");
    view = finder.findRequiredView(source, R.id.card_barcode, "field 'mCode'");
    target.mCode = finder.castView(view, R.id.card_barcode, "field 'mCode'");
    view = finder.findRequiredView(source, R.id.card_number, "field 'mCodeId'");
    target.mCodeId = finder.castView(view, R.id.card_number, "field 'mCodeId'");
    view = finder.findRequiredView(source, R.id.card_name, "field 'mName'");
    target.mName = finder.castView(view, R.id.card_name, "field 'mName'");
  }

  /**
   * Nulls exactly the fields bind filled, letting the views be released with the layout.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mLogo = null;
    target.mNameFirstChar = null;
    target.mCode = null;
    target.mCodeId = null;
    target.mName = null;
  }
}
