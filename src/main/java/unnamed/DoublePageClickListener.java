package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.ui.activities.ViewerMainActivity;

/** The bound click of ViewerMainActivity's bottom bar item: calls its {@code onDoublePageClick()}. */
public class DoublePageClickListener extends DebouncingOnClickListener {
    private final ViewerMainActivity target;

    public DoublePageClickListener(Object binder, ViewerMainActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onDoublePageClick();
    }
}
