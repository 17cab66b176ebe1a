/*
 * Binds the favourites screen's five views into a WelcomeFavouritesActivity and connects its two
 * buttons. Each id is looked up with findRequiredView, so a layout missing any of them fails
 * during binding. castView converts each view to its field's declared type, except mShadow, which
 * is kept as a plain View. unbind nulls all five fields.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import es.galrobex.android.R;

import unnamed.FavouritesButtonListener;
import unnamed.ReloadButtonListener;

public class WelcomeFavouritesActivity$$ViewBinder<T extends WelcomeFavouritesActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'mText'");
    target.mText = finder.castView(view, R.id.text, "field 'mText'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.button, "field 'mButton' and method 'onButtonClick'");
    target.mButton = finder.castView(view, R.id.button, "field 'mButton'");
    // The continue button and the reload button each get their own listener, built from this
    // binder and the target.
    view.setOnClickListener(new FavouritesButtonListener(this,target));
    view = finder.findRequiredView(source, R.id.reloadButton, "field 'mReloadButton' and method 'onReloadClick'");
    target.mReloadButton = finder.castView(view, R.id.reloadButton, "field 'mReloadButton'");
    view.setOnClickListener(new ReloadButtonListener(this,target));
    view = finder.findRequiredView(source, R.id.shadowTop, "field 'mShadow'");
    target.mShadow = view;
  }

  @Override public void unbind(T target) {
    target.mText = null;
    target.mRecyclerView = null;
    target.mButton = null;
    target.mReloadButton = null;
    target.mShadow = null;
  }
}
