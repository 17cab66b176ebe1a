/*
 * Copies three views from an inflated layout into the fields of a FavouriteActivity. bind looks up
 * each id in the source, fails when the id is absent, and casts the view to the field's type.
 * unbind sets the same three fields back to null, so the activity no longer holds references to
 * those views.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import es.galrobex.android.R;

/**
 * Clase generada por Butterknife para el acceso de los datos ha cada vista definido al inicio
 *
 * @see FavouriteActivity
 */
public class FavouriteActivity$$ViewBinder<T extends FavouriteActivity>
    implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted text names the target field and appears only in the error raised when an id is
   * missing.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mMapLoading'");
    target.mMapLoading = finder.castView(view, R.id.progress, "field 'mMapLoading'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mMapLoading = null;
    target.mViewPager = null;
  }
}
