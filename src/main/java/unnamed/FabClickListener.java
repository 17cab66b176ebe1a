/*
 * Forwards debounced taps of the location screen's detect-location button to the activity, passing
 * the tapped view along.
 */
package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.ui.activities.UserLocationActivity;

/** The bound click of UserLocationActivity (detect-location button): calls its {@code onFloatingActionButtonClick(view)}. */
public class FabClickListener extends DebouncingOnClickListener {
    private final UserLocationActivity target;

    /**
     * The binder argument is ignored; only the target activity is kept.
     */
    public FabClickListener(Object binder, UserLocationActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onFloatingActionButtonClick(v);
    }
}
