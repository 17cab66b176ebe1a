package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.ui.activities.WelcomeActivity;

/** The bound click of WelcomeActivity (welcome button): calls its {@code onButtonClick()}. */
public class WelcomeButtonListener extends DebouncingOnClickListener {
    private final WelcomeActivity target;

    public WelcomeButtonListener(Object binder, WelcomeActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onButtonClick();
    }
}
