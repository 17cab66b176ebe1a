package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.ui.activities.ViewerMainActivity;

/** The bound click of ViewerMainActivity's bottom bar item: calls its {@code onShareClick()}. */
public class ShareClickListener extends DebouncingOnClickListener {
    private final ViewerMainActivity target;

    public ShareClickListener(Object binder, ViewerMainActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onShareClick();
    }
}
