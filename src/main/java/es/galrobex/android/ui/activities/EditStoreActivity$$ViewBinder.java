package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds by numeric id. The toolbar id equals the one in CodeReaderActivity's binder because both
 * fields use R.id.corrientes_toolbar.
 */
public class EditStoreActivity$$ViewBinder<T extends EditStoreActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689633, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, 2131689633, "field 'mToolbar'");
    view = finder.findRequiredView(source, 2131689588, "field 'mLogo'");
    target.mLogo = finder.castView(view, 2131689588, "field 'mLogo'");
    view = finder.findRequiredView(source, 2131689649, "field 'mSpinner'");
    target.mSpinner = finder.castView(view, 2131689649, "field 'mSpinner'");
  }

  /**
   * Clears only the field references; the views themselves are left untouched.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mLogo = null;
    target.mSpinner = null;
  }
}
