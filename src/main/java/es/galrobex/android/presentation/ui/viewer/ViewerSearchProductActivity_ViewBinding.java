/*
 * Binds ViewerSearchProductActivity's product title toolbar, bottom toolbar, next-catalog button
 * and menu items to its fields, and wires four views to its click handlers. Lookups run under a
 * given root, which is the activity's decor view by default. Any required view missing from the
 * layout makes the constructor throw. unbind clears the five fields and removes the four
 * listeners, and it throws if called a second time.
 */
package es.galrobex.android.presentation.ui.viewer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.galrobex.android.R;
import es.galrobex.android.presentation.views.ViewerMenuItem;

public class ViewerSearchProductActivity_ViewBinding implements Unbinder {
    /**
     * Cleared on unbind, which is how a repeat call is detected.
     */
    private ViewerSearchProductActivity target;

    private View viewActionPreviewBrochures;

    private View viewActionNext;

    private View viewActionShare;

    private View viewActionStores;

    @UiThread
    public ViewerSearchProductActivity_ViewBinding(ViewerSearchProductActivity target) {
        // Uses the window's decor view as the root for the lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ViewerSearchProductActivity_ViewBinding(final ViewerSearchProductActivity target, View source) {
        this.target = target;

        View view;
        // The type-checked lookup throws if the view is missing or is not an android.widget
        // Toolbar.
        target.mProductTitle = Utils.findRequiredViewAsType(source, R.id.product_title, "field 'mProductTitle'", Toolbar.class);
        // The preview pages item is stored in a field but gets no click listener here.
        target.mPreviewPagesItem = Utils.findRequiredViewAsType(source, R.id.action_preview, "field 'mPreviewPagesItem'", ViewerMenuItem.class);
        // This view is both stored in a field and wired to a handler, so it is found once and then
        // cast for the field.
        view = Utils.findRequiredView(source, R.id.action_preview_brochures, "field 'mPreviewBrochuresItem' and method 'onPreviewBrochuresClick'");
        target.mPreviewBrochuresItem = Utils.castView(view, R.id.action_preview_brochures, "field 'mPreviewBrochuresItem'", ViewerMenuItem.class);
        viewActionPreviewBrochures = view;
        // Repeat clicks that arrive before the main thread has finished the current one are
        // dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Casts the clicked view so the handler receives it as a ViewerMenuItem.
                target.onPreviewBrochuresClick(Utils.castParam(clickedView, "doClick", 0, "onPreviewBrochuresClick", 0, ViewerMenuItem.class));
            }
        });
        target.mToolBarBottom = Utils.findRequiredViewAsType(source, R.id.toolbar_bottom, "field 'mToolBarBottom'", LinearLayout.class);
        // Kept as a plain View with no cast.
        target.mNextCatalogButton = Utils.findRequiredView(source, R.id.floating_next_catalog, "field 'mNextCatalogButton'");
        // The stores, share and next views only need click handlers, so no field is set for them.
        view = Utils.findRequiredView(source, R.id.action_stores, "method 'onStoresClick'");
        viewActionStores = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onStoresClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_share, "method 'onShareClick'");
        viewActionShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onShareClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_next, "method 'onNextClick'");
        viewActionNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNextClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ViewerSearchProductActivity target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only these five fields are reset on unbind.
        target.mProductTitle = null;
        target.mPreviewPagesItem = null;
        target.mPreviewBrochuresItem = null;
        target.mToolBarBottom = null;
        target.mNextCatalogButton = null;

        // Each listener is removed before its reference is dropped, so the views stop calling into
        // the activity.
        viewActionPreviewBrochures.setOnClickListener(null);
        viewActionPreviewBrochures = null;
        viewActionStores.setOnClickListener(null);
        viewActionStores = null;
        viewActionShare.setOnClickListener(null);
        viewActionShare = null;
        viewActionNext.setOnClickListener(null);
        viewActionNext = null;
    }
}
