/*
 * Binds the store report screen's toolbar, logo and report spinner into EditStoreActivity's
 * fields. Each lookup fails with the quoted description if its id is missing, and unbind nulls all
 * three.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

import es.galrobex.android.R;

public class EditStoreActivity$$ViewBinder<T extends EditStoreActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.corrientes_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.corrientes_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.corrientes_store_logo, "field 'mLogo'");
    target.mLogo = finder.castView(view, R.id.corrientes_store_logo, "field 'mLogo'");
    view = finder.findRequiredView(source, R.id.corrientes_edit_store_report_spinner, "field 'mSpinner'");
    // mSpinner is the field whose selection the report's send action reads.
    target.mSpinner = finder.castView(view, R.id.corrientes_edit_store_report_spinner, "field 'mSpinner'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mLogo = null;
    target.mSpinner = null;
  }
}
