/*
 * ButterKnife binder: bind looks up the required R.id.parallax_view in source, casts it to
 * ParallaxView and stores it in target.mParallaxView, failing if absent; unbind sets that field
 * back to null.
 */
package es.galrobex.android.fragment;

import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.views.ParallaxView;

public class MyListFragment$$ViewBinder<T extends MyListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mParallaxView = (ParallaxView) finder.castView(finder.findRequiredView(source, R.id.parallax_view, "field 'mParallaxView'"), R.id.parallax_view, "field 'mParallaxView'");
  }

  @Override public void unbind(T target) {
    target.mParallaxView = null;
  }
}
