package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.ui.activities.WelcomeFavouritesActivity;

/** The bound click of WelcomeFavouritesActivity (reload button): calls its {@code onReloadClick()}. */
public class ReloadButtonListener extends DebouncingOnClickListener {
    private final WelcomeFavouritesActivity target;

    public ReloadButtonListener(Object binder, WelcomeFavouritesActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onReloadClick();
    }
}
