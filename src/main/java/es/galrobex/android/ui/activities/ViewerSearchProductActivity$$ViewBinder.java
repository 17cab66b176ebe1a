/*
 * Binds the search-product viewer's own views and click handlers after the parent binder has done
 * its part. Each view is looked up by resource id and cast into its field. The preview, stores,
 * share and memo buttons are wired to the target's handlers through debouncing listeners. unbind
 * runs the parent's unbind first, then clears the three fields set here.
 */
package es.galrobex.android.ui.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.R;
import es.galrobex.android.presentation.views.ViewerMenuItem;

public class ViewerSearchProductActivity$$ViewBinder<T extends ViewerSearchProductActivity> extends ViewerActivity$$ViewBinder<T> {
    @Override public void bind(final Finder finder, final T target, Object source) {
        // The parent's bindings are made first, so the inherited fields already exist when this
        // class wires its own views.
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails with the quoted description if the layout lacks the id, so every
        // view bound here must be in the activity's layout.
        view = finder.findRequiredView(source, R.id.floatingTag, "field 'mFloatingTag'");
        target.mFloatingTag = finder.castView(view, R.id.floatingTag, "field 'mFloatingTag'");
        view = finder.findRequiredView(source, R.id.previewBrochuresItem, "field 'mPreviewBrochuresItem' and method 'onPreviewBrochuresClick'");
        target.mPreviewBrochuresItem = finder.castView(view, R.id.previewBrochuresItem, "field 'mPreviewBrochuresItem'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                // The clicked view is cast to ViewerMenuItem before it is passed on, so the
                // handler receives the same item it can select or deselect.
                target.onPreviewBrochuresClick(finder.<ViewerMenuItem>castParam(p0, "doClick", 0, "onPreviewBrochuresClick", 0));
            }
        });
        view = finder.findRequiredView(source, R.id.bottom_toolbar, "field 'mToolBarBottom'");
        target.mToolBarBottom = finder.castView(view, R.id.bottom_toolbar, "field 'mToolBarBottom'");
        // These three buttons are not stored in fields. Only their click listeners are attached.
        view = finder.findRequiredView(source, R.id.viewer_action_bar_stores, "method 'onStoresClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onStoresClick();
            }
        });
        view = finder.findRequiredView(source, R.id.viewer_action_bar_share, "method 'onShareClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onShareClick();
            }
        });
        view = finder.findRequiredView(source, R.id.viewer_action_bar_memo, "method 'onMemoClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onMemoClick();
            }
        });
    }

    @Override public void unbind(T target) {
        super.unbind(target);
        // Only the fields are cleared. The click listeners stay on their views.
        target.mFloatingTag = null;
        target.mPreviewBrochuresItem = null;
        target.mToolBarBottom = null;
    }
}
