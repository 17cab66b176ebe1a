package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.ui.activities.LoyaltyCardEditActivity;

/** The bound click of LoyaltyCardEditActivity (name field): calls its {@code onNameClick()}. */
public class NameFieldClickListener extends DebouncingOnClickListener {
    private final LoyaltyCardEditActivity target;

    public NameFieldClickListener(Object binder, LoyaltyCardEditActivity target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onNameClick();
    }
}
