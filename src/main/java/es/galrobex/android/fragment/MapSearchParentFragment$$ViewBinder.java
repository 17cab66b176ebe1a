/*
 * Fills a MapSearchParentFragment's toolbar, loading animation and translucent background fields
 * from views found by id in the source, and unbind nulls all three. The first two are cast to
 * their field types, while the background is kept as a plain View and needs no cast. A missing id
 * makes findRequiredView fail, naming the field.
 */
package es.galrobex.android.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import es.galrobex.android.R;

public class MapSearchParentFragment$$ViewBinder<T extends es.galrobex.android.fragment.MapSearchParentFragment> implements ViewBinder<T> {
    @Override
    public void bind(final Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.map_search_toolbar, "field 'mToolBar'");
        target.mToolBar = finder.castView(view, R.id.map_search_toolbar, "field 'mToolBar'");
        view = finder.findRequiredView(source, R.id.gifLoading, "field 'mGifLoading'");
        target.mGifLoading = finder.castView(view, R.id.gifLoading, "field 'mGifLoading'");
        view = finder.findRequiredView(source, R.id.map_search_translucent_background, "field 'mTranslucentBackground'");
        target.mTranslucentBackground = view;
    }

    @Override
    public void unbind(final T target) {
        target.mToolBar = null;
        target.mGifLoading = null;
        target.mTranslucentBackground = null;
    }
}
