/*
 * Binds FilterFragment's toolbar, filter card, three radio buttons, scroll view and spinner from a
 * root view. It also routes clicks on the three radio row areas to onPopuClick, onNewClick and
 * onNearClick. Each lookup throws an IllegalStateException naming the field or method if the id is
 * missing. unbind undoes both halves and may run only once.
 */
package es.galrobex.android.presentation.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.galrobex.android.R;

public class FilterFragment_ViewBinding implements Unbinder {
  private FilterFragment target;

  /**
   * The area views are kept so unbind can remove their click listeners.
   */
  private View radioPopuAreaView;
  private View radioNewAreaView;
  private View radioNearAreaView;

  @UiThread
  public FilterFragment_ViewBinding(final FilterFragment target, View source) {
    this.target = target;

    View view;
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    target.mMainFiltersCardView = Utils.findRequiredView(source, R.id.main_filters_cardview, "field 'mMainFiltersCardView'");
    target.mPopuRadioButton = Utils.findRequiredViewAsType(source, R.id.radio_popu, "field 'mPopuRadioButton'", RadioButton.class);
    target.mNewRadioButton = Utils.findRequiredViewAsType(source, R.id.radio_new, "field 'mNewRadioButton'", RadioButton.class);
    target.mNearRadioButton = Utils.findRequiredViewAsType(source, R.id.radio_near, "field 'mNearRadioButton'", RadioButton.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.radio_popu_area, "method 'onPopuClick'");
    radioPopuAreaView = view;
    // The debouncing listener drops any click that arrives before a runnable posted on the first
    // click has run, so a quick double tap reports the sort change once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPopuClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_new_area, "method 'onNewClick'");
    radioNewAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_near_area, "method 'onNearClick'");
    radioNearAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNearClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterFragment target = this.target;
    // A second call throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views of a destroyed layout.
    target.mToolBar = null;
    target.mMainFiltersCardView = null;
    target.mPopuRadioButton = null;
    target.mNewRadioButton = null;
    target.mNearRadioButton = null;
    target.mScrollView = null;
    target.mLoading = null;

    radioPopuAreaView.setOnClickListener(null);
    radioPopuAreaView = null;
    radioNewAreaView.setOnClickListener(null);
    radioNewAreaView = null;
    radioNearAreaView.setOnClickListener(null);
    radioNearAreaView = null;
  }
}
