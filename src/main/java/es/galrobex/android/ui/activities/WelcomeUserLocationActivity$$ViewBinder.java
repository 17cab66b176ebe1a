/*
 * Binds the manual location screen's seven views into a WelcomeUserLocationActivity and connects
 * clicks on the city field and the continue button. findRequiredView makes every id mandatory, so
 * a layout missing one of them fails during binding. castView converts each view to its field's
 * type, while mButton is assigned as a plain View. unbind nulls the same seven fields that bind
 * sets.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import es.galrobex.android.R;

import unnamed.CityClickListener;
import unnamed.UserLocationButtonListener;

public class WelcomeUserLocationActivity$$ViewBinder<T extends WelcomeUserLocationActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.city, "field 'mCity' and method 'onCityClick'");
    target.mCity = finder.castView(view, R.id.city, "field 'mCity'");
    // The description passed to findRequiredView names onCityClick, and the listener set here is
    // built from this binder and the target.
    view.setOnClickListener(new CityClickListener(this,target));
    view = finder.findRequiredView(source, R.id.countriesSpinner, "field 'mCountriesSpinner'");
    target.mCountriesSpinner = finder.castView(view, R.id.countriesSpinner, "field 'mCountriesSpinner'");
    view = finder.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClick'");
    target.mButton = view;
    // The continue button's listener is built the same way, and its description names
    // onButtonClick.
    view.setOnClickListener(new UserLocationButtonListener(this,target));
    view = finder.findRequiredView(source, R.id.loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.loading, "field 'mLoading'");
    view = finder.findRequiredView(source, R.id.text, "field 'mText'");
    target.mText = finder.castView(view, R.id.text, "field 'mText'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.parallax_view, "field 'mParallaxView'");
    target.mParallaxView = finder.castView(view, R.id.parallax_view, "field 'mParallaxView'");
  }

  @Override public void unbind(T target) {
    target.mCity = null;
    target.mCountriesSpinner = null;
    target.mButton = null;
    target.mLoading = null;
    target.mText = null;
    target.mImage = null;
    target.mParallaxView = null;
  }
}
