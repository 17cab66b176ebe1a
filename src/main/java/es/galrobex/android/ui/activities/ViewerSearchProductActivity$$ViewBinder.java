package es.galrobex.android.ui.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import es.galrobex.android.R;
import es.galrobex.android.presentation.views.ViewerMenuItem;

import unnamed.MemoClickListener;
import unnamed.PreviewBrochuresClickListener;
import unnamed.ShareClickListener;
import unnamed.StoresClickListener;

/**
 * Binds this viewer's views and click handlers after the base viewer's. findRequiredView fails
 * when a layout lacks one of these ids.
 */
public class ViewerSearchProductActivity$$ViewBinder<T extends ViewerSearchProductActivity> extends ViewerActivity$$ViewBinder<T> {
    @Override public void bind(Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.floatingTag, "field 'mFloatingTag'");
        target.mFloatingTag = finder.castView(view, R.id.floatingTag, "field 'mFloatingTag'");
        // This item is both a field and a click target for onPreviewBrochuresClick.
        view = finder.findRequiredView(source, R.id.previewBrochuresItem, "field 'mPreviewBrochuresItem' and method 'onPreviewBrochuresClick'");
        target.mPreviewBrochuresItem = finder.castView(view, R.id.previewBrochuresItem, "field 'mPreviewBrochuresItem'");
        view.setOnClickListener(new PreviewBrochuresClickListener(this, target, finder));
        view = finder.findRequiredView(source, R.id.toolbar_bottom, "field 'mToolBarBottom'");
        target.mToolBarBottom = finder.castView(view, R.id.toolbar_bottom, "field 'mToolBarBottom'");
        view = finder.findRequiredView(source, R.id.actionbar_item_stores, "method 'onStoresClick'");
        view.setOnClickListener(new StoresClickListener(this,
                target));
        view = finder.findRequiredView(source, R.id.actionbar_item_share, "method 'onShareClick'");
        view.setOnClickListener(new ShareClickListener(this,
                target));
        view = finder.findRequiredView(source, R.id.actionbar_item_memo, "method 'onMemoClick'");
        view.setOnClickListener(new MemoClickListener(this,
                target));
    }

    /**
     * Only the fields are cleared; the click listeners stay on their views.
     */
    @Override public void unbind(T target) {
        super.unbind(target);
        target.mFloatingTag = null;
        target.mPreviewBrochuresItem = null;
        target.mToolBarBottom = null;
    }
}
