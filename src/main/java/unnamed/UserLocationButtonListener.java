/*
 * Hands a click on WelcomeUserLocationActivity's confirm button to its onButtonClick; the
 * DebouncingOnClickListener base decides which clicks reach doClick, so rapid repeated taps don't
 * each call it.
 */
package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.ui.activities.WelcomeUserLocationActivity;

/** The bound click of WelcomeUserLocationActivity (confirm button): calls its {@code onButtonClick()}. */
public class UserLocationButtonListener extends DebouncingOnClickListener {
    private final WelcomeUserLocationActivity target;

    public UserLocationButtonListener(Object binder, WelcomeUserLocationActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onButtonClick();
    }
}
