package es.galrobex.android.fragment;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import unnamed.PopuClickListener;
import unnamed.NewClickListener;
import unnamed.NearClickListener;

/**
 * Binds FilterFragment's views and click handlers. Each findRequiredView throws if its id is
 * missing from the inflated view.
 */
public class FilterFragment$$ViewBinder<T extends FilterFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131689633, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, 2131689633, "field 'mToolBar'");
    view = finder.findRequiredView(source, 2131689745, "field 'mMainFiltersCardView'");
    target.mMainFiltersCardView = view;
    view = finder.findRequiredView(source, 2131689747, "field 'mPopuRadioButton'");
    target.mPopuRadioButton = finder.castView(view, 2131689747, "field 'mPopuRadioButton'");
    view = finder.findRequiredView(source, 2131689749, "field 'mNewRadioButton'");
    target.mNewRadioButton = finder.castView(view, 2131689749, "field 'mNewRadioButton'");
    view = finder.findRequiredView(source, 2131689751, "field 'mNearRadioButton'");
    target.mNearRadioButton = finder.castView(view, 2131689751, "field 'mNearRadioButton'");
    view = finder.findRequiredView(source, 2131689598, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, 2131689598, "field 'mScrollView'");
    view = finder.findRequiredView(source, 2131689688, "field 'mLoading'");
    target.mLoading = finder.castView(view, 2131689688, "field 'mLoading'");
    // These click ids are the same numbers as in the @OnClick annotations of onPopuClick,
    // onNewClick and onNearClick. Change them together.
    view = finder.findRequiredView(source, 2131689746, "method 'onPopuClick'");
    view.setOnClickListener(new PopuClickListener(this, target));
    view = finder.findRequiredView(source, 2131689748, "method 'onNewClick'");
    view.setOnClickListener(new NewClickListener(this, target));
    view = finder.findRequiredView(source, 2131689750, "method 'onNearClick'");
    view.setOnClickListener(new NearClickListener(this, target));
  }

  /**
   * Only the fields are cleared. The click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.mToolBar = null;
    target.mMainFiltersCardView = null;
    target.mPopuRadioButton = null;
    target.mNewRadioButton = null;
    target.mNearRadioButton = null;
    target.mScrollView = null;
    target.mLoading = null;
  }
}
