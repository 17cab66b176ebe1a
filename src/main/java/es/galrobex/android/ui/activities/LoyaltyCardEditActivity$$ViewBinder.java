/*
 * Butter Knife view binder for LoyaltyCardEditActivity. bind looks up each view by resource id in
 * the given source and casts it into the matching activity field. For the code, name and scan
 * views it also attaches a click listener built from this binder and the target. unbind sets the
 * same six fields back to null.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import es.galrobex.android.R;

import unnamed.CodeFieldClickListener;
import unnamed.CodeLayoutClickListener;
import unnamed.NameFieldClickListener;
import unnamed.NameLayoutClickListener;
import unnamed.ScanIconClickListener;

public class LoyaltyCardEditActivity$$ViewBinder<T extends LoyaltyCardEditActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView is given a description naming the field and method, which identifies the
    // binding when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.id, "field 'mCodeId' and method 'onCodeClick'");
    target.mCodeId = finder.castView(view, R.id.id, "field 'mCodeId'");
    view.setOnClickListener(new CodeFieldClickListener(this, target));
    view = finder.findRequiredView(source, R.id.id_layout, "field 'mCodeInputLayout' and method 'onCodeClick'");
    target.mCodeInputLayout = finder.castView(view, R.id.id_layout, "field 'mCodeInputLayout'");
    view.setOnClickListener(new CodeLayoutClickListener(this, target));
    view = finder.findRequiredView(source, R.id.name, "field 'mName' and method 'onNameClick'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view.setOnClickListener(new NameFieldClickListener(this, target));
    view = finder.findRequiredView(source, R.id.name_layout, "field 'mNameInputLayout' and method 'onNameClick'");
    target.mNameInputLayout = finder.castView(view, R.id.name_layout, "field 'mNameInputLayout'");
    view.setOnClickListener(new NameLayoutClickListener(this, target));
    view = finder.findRequiredView(source, R.id.scan_icon, "field 'mScanIcon' and method 'onScanClick'");
    // The scan icon is stored as a plain View, so no cast is needed.
    target.mScanIcon = view;
    view.setOnClickListener(new ScanIconClickListener(this, target));
  }

  /**
   * Only the field references are cleared; the listeners set in bind are not removed from the
   * views.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mCodeId = null;
    target.mCodeInputLayout = null;
    target.mName = null;
    target.mNameInputLayout = null;
    target.mScanIcon = null;
  }
}
