/*
 * Binds ViewerMainActivity's toolbar views to its field and click handlers, finding each view by
 * id under a given root, which is the activity's decor view by default. Five views get click
 * listeners, and only the preview item is also stored in a field. unbind reverses this: it clears
 * the field, removes the listeners and drops its references. A second call throws because the
 * target is already null.
 */
package es.galrobex.android.presentation.ui.viewer;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import es.galrobex.android.R;
import es.galrobex.android.presentation.views.ViewerMenuItem;

public class ViewerMainActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeat unbind is detected.
     */
    private ViewerMainActivity target;

    private View viewActionNext;

    private View viewActionPreview;

    private View viewActionShare;

    private View viewActionStores;

    private View viewActionDoublePage;

    @UiThread
    public ViewerMainActivity_ViewBinding(ViewerMainActivity target) {
        // Uses the window's decor view as the root for the id lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ViewerMainActivity_ViewBinding(final ViewerMainActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing, naming the field and method from this
        // description in its message.
        view = Utils.findRequiredView(source, R.id.action_preview, "field 'mPreviewBrochurePagesItem' and method 'onPreviewClick'");
        target.mPreviewBrochurePagesItem = Utils.castView(view, R.id.action_preview, "field 'mPreviewBrochurePagesItem'", ViewerMenuItem.class);
        viewActionPreview = view;
        // The debouncing listener drops repeat clicks that arrive before the main thread has
        // finished the current one, so a double tap does not run a handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The clicked view is cast to ViewerMenuItem so it can be passed to the handler as
                // its parameter.
                target.onPreviewClick(Utils.castParam(clickedView, "doClick", 0, "onPreviewClick", 0, ViewerMenuItem.class));
            }
        });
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
        // The double-page button gets a click listener but no field.
        view = Utils.findRequiredView(source, R.id.action_double_page, "method 'onDoublePageClick'");
        viewActionDoublePage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onDoublePageClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ViewerMainActivity target = this.target;
        // Throws on a second unbind because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPreviewBrochurePagesItem = null;

        // Each listener is removed before its reference is dropped, so the views no longer call
        // into the activity.
        viewActionPreview.setOnClickListener(null);
        viewActionPreview = null;
        viewActionStores.setOnClickListener(null);
        viewActionStores = null;
        viewActionShare.setOnClickListener(null);
        viewActionShare = null;
        viewActionNext.setOnClickListener(null);
        viewActionNext = null;
        viewActionDoublePage.setOnClickListener(null);
        viewActionDoublePage = null;
    }
}
