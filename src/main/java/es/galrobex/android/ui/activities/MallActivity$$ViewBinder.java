/*
 * Butter Knife binder for MallActivity: bind finds the toolbar and the tab ViewPager in the source
 * by id and casts them into the activity's fields, and unbind sets both back to null.
 */
package es.galrobex.android.ui.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import es.galrobex.android.R;

public class MallActivity$$ViewBinder<T extends MallActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.toolbar, "field 'mToolBar'");
    // Both lookups are required, so a layout lacking either id fails during bind.
    view = finder.findRequiredView(source, R.id.mall_tab_viewpager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.mall_tab_viewpager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mToolBar = null;
    target.mViewPager = null;
  }
}
