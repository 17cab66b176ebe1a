package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import unnamed.CityClickListener;
import unnamed.FabClickListener;

/**
 * Binding for UserLocationActivity. findRequiredView fails when a view is missing, and the
 * description string only feeds that error message. castView checks the view type before
 * assigning.
 */
public class UserLocationActivity$$ViewBinder<T extends es.galrobex.android.ui.activities.UserLocationActivity> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689633, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, 2131689633, "field 'mToolbar'");
    view = finder.findRequiredView(source, 2131689686, "field 'mCity' and method 'onChangeCityClick'");
    target.mCity = finder.castView(view, 2131689686, "field 'mCity'");
    ((View) view).setOnClickListener(new CityClickListener(this, target));
    view = finder.findRequiredView(source, 2131689660, "field 'mGifLoading'");
    target.mGifLoading = finder.castView(view, 2131689660, "field 'mGifLoading'");
    view = finder.findRequiredView(source, 2131689688, "field 'mLoading'");
    // mLoading is declared as a plain View, so no cast is needed.
    target.mLoading = view;
    view = finder.findRequiredView(source, 2131689895, "field 'mMapLoading'");
    target.mMapLoading = finder.castView(view, 2131689895, "field 'mMapLoading'");
    view = finder.findRequiredView(source, 2131689687, "field 'mCountriesSpinner'");
    target.mCountriesSpinner = finder.castView(view, 2131689687, "field 'mCountriesSpinner'");
    // This view is looked up only to attach the click listener. No field holds it.
    view = finder.findRequiredView(source, 2131689685, "method 'onFloatingActionButtonClick'");
    view.setOnClickListener(new FabClickListener(this, target));
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared. Click listeners stay on the views.
    target.mToolbar = null;
    target.mCity = null;
    target.mGifLoading = null;
    target.mLoading = null;
    target.mMapLoading = null;
    target.mCountriesSpinner = null;
  }
}
