/*
 * Finds the loading bar and the suggestion list by id in the source view and stores them, cast to
 * each field's type, in a MapParentFragment; unbind sets both fields to null. findRequiredView
 * fails with the quoted field description when an id is absent.
 */
package es.galrobex.android.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import es.galrobex.android.R;

public class MapParentFragment$$ViewBinder<T extends es.galrobex.android.fragment.MapParentFragment> implements ViewBinder<T> {
    @Override
    public void bind(final Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.mTFMapLoading, "field 'mMapLoading'");
        target.mMapLoading = finder.castView(view, R.id.mTFMapLoading, "field 'mMapLoading'");
        view = finder.findRequiredView(source, R.id.suggestedStoresListView, "field 'mSearchListView'");
        target.mSearchListView = finder.castView(view, R.id.suggestedStoresListView, "field 'mSearchListView'");
    }

    @Override
    public void unbind(final T target) {
        target.mMapLoading = null;
        target.mSearchListView = null;
    }
}
