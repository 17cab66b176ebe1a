/*
 * Passes a click, once debounced, to the given ViewerMainActivity. The binder and finder arguments
 * are not stored.
 */
package unnamed;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.presentation.views.ViewerMenuItem;
import es.galrobex.android.ui.activities.ViewerMainActivity;

/** The bound click of ViewerMainActivity's preview item: calls its {@code onPreviewClick(item)}. */
public class PreviewClickListener extends DebouncingOnClickListener {
    private final ViewerMainActivity target;

    public PreviewClickListener(Object binder, ViewerMainActivity target, ButterKnife.Finder finder) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        // The bound view must be a ViewerMenuItem; any other view would throw ClassCastException
        // here.
        target.onPreviewClick((ViewerMenuItem) v);
    }
}
