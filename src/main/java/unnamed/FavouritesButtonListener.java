/*
 * Sends debounced taps of the favourites step's finish button to the activity's handler.
 */
package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.ui.activities.WelcomeFavouritesActivity;

/** The bound click of WelcomeFavouritesActivity (finish button): calls its {@code onButtonClick()}. */
public class FavouritesButtonListener extends DebouncingOnClickListener {
    private final WelcomeFavouritesActivity target;

    public FavouritesButtonListener(Object binder, WelcomeFavouritesActivity target) {
        this.target = target;
    }

    /**
     * DebouncingOnClickListener lets through only the first of several quick clicks, so a double
     * tap calls onButtonClick once.
     */
    @Override
    public void doClick(View v) {
        target.onButtonClick();
    }
}
