/*
 * Connects FilterFragment's view fields and click handlers to the views of an inflated layout.
 * bind looks up each id in source through Finder, casts it to the field's type where needed and
 * stores it in target, then puts a click listener on each of the three sort areas; unbind sets the
 * same seven fields back to null. bind must run after the layout is inflated, and a missing id
 * makes its lookup fail with the quoted field or method name.
 */
package es.galrobex.android.fragment;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import es.galrobex.android.R;

import unnamed.PopuClickListener;
import unnamed.NewClickListener;
import unnamed.NearClickListener;

public class FilterFragment$$ViewBinder<T extends FilterFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.filter_toolbar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.filter_toolbar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.main_filter_cards_container, "field 'mMainFiltersCardView'");
    // mMainFiltersCardView is declared as a plain View, so it is stored without a cast.
    target.mMainFiltersCardView = view;
    view = finder.findRequiredView(source, R.id.filter_popular_button, "field 'mPopuRadioButton'");
    target.mPopuRadioButton = finder.castView(view, R.id.filter_popular_button, "field 'mPopuRadioButton'");
    view = finder.findRequiredView(source, R.id.filter_new_button, "field 'mNewRadioButton'");
    target.mNewRadioButton = finder.castView(view, R.id.filter_new_button, "field 'mNewRadioButton'");
    view = finder.findRequiredView(source, R.id.filter_near_button, "field 'mNearRadioButton'");
    target.mNearRadioButton = finder.castView(view, R.id.filter_near_button, "field 'mNearRadioButton'");
    view = finder.findRequiredView(source, R.id.scrollView_filter, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scrollView_filter, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.progressSector, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.progressSector, "field 'mLoading'");
    // These click ids are the same as in the @OnClick annotations of onPopuClick,
    // onNewClick and onNearClick. Change them together.
    view = finder.findRequiredView(source, R.id.filter_popular_area, "method 'onPopuClick'");
    // The listeners go on the area views, not on the radio buttons, and each one receives both
    // this binder and target.
    view.setOnClickListener(new PopuClickListener(this, target));
    view = finder.findRequiredView(source, R.id.filter_new_area, "method 'onNewClick'");
    view.setOnClickListener(new NewClickListener(this, target));
    view = finder.findRequiredView(source, R.id.filter_near_area, "method 'onNearClick'");
    view.setOnClickListener(new NearClickListener(this, target));
  }

  @Override public void unbind(T target) {
    // Only the fields are cleared here; the three click listeners set in bind stay on their views.
    target.mToolBar = null;
    target.mMainFiltersCardView = null;
    target.mPopuRadioButton = null;
    target.mNewRadioButton = null;
    target.mNearRadioButton = null;
    target.mScrollView = null;
    target.mLoading = null;
  }
}
