/*
 * Connects the fragment's four view fields to views found by id in the inflated layout, and sets
 * them back to null on unbind. The fragment creates the binding in onCreateView through
 * ButterKnife.bind and releases it in onDestroyView.
 */
package es.galrobex.android.presentation.ui.favourite_detail;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import es.galrobex.android.R;

public class FavouriteDetailsGridFragment_ViewBinding implements Unbinder {
  private FavouriteDetailsGridFragment target;

  @UiThread
  public FavouriteDetailsGridFragment_ViewBinding(FavouriteDetailsGridFragment target, View source) {
    this.target = target;

    // The required lookups fail at once if the layout lacks one of these ids, instead of leaving a
    // null field.
    target.mEmptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'mEmptyView'");
    target.mNoOffersView = Utils.findRequiredView(source, R.id.no_offers_view, "field 'mNoOffersView'");
    target.mLoadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'mLoadingView'");
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mGridView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavouriteDetailsGridFragment target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mNoOffersView = null;
    target.mLoadingView = null;
    target.mGridView = null;
  }
}
