/*
 * Connects a UserLocationActivity to its layout. On bind it looks up each required view by id in
 * the source, casts it into the matching activity field, and attaches click listeners to the city
 * label and the detect-location button. On unbind it clears the same six fields. The description
 * strings name the field or method for the error ButterKnife raises when a required view is
 * missing.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import es.galrobex.android.R;

import unnamed.ChangeCityClickListener;
import unnamed.FabClickListener;

public class UserLocationActivity$$ViewBinder<T extends es.galrobex.android.ui.activities.UserLocationActivity> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.city, "field 'mCity' and method 'onChangeCityClick'");
    target.mCity = finder.castView(view, R.id.city, "field 'mCity'");
    ((View) view).setOnClickListener(new ChangeCityClickListener(this, target));
    view = finder.findRequiredView(source, R.id.loadingIndicator, "field 'mGifLoading'");
    target.mGifLoading = finder.castView(view, R.id.loadingIndicator, "field 'mGifLoading'");
    view = finder.findRequiredView(source, R.id.mapLoadingIndicator, "field 'mLoading'");
    // The field is a plain View, so no cast is needed.
    target.mLoading = view;
    view = finder.findRequiredView(source, R.id.map_is_loading, "field 'mMapLoading'");
    target.mMapLoading = finder.castView(view, R.id.map_is_loading, "field 'mMapLoading'");
    view = finder.findRequiredView(source, R.id.country, "field 'mCountriesSpinner'");
    target.mCountriesSpinner = finder.castView(view, R.id.country, "field 'mCountriesSpinner'");
    // This view only gets a click listener and is not stored on the target.
    view = finder.findRequiredView(source, R.id.detectLocation, "method 'onFloatingActionButtonClick'");
    view.setOnClickListener(new FabClickListener(this, target));
  }

  @Override
  public void unbind(T target) {
    // The listeners set in bind stay on their views; only the field references are dropped.
    target.mToolbar = null;
    target.mCity = null;
    target.mGifLoading = null;
    target.mLoading = null;
    target.mMapLoading = null;
    target.mCountriesSpinner = null;
  }
}
