package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import es.galrobex.android.fragment.LoyaltyCardFragment;

/** The bound click of LoyaltyCardFragment (add button): calls its {@code onAddCardClick()}. */
public class AddCardClickListener extends DebouncingOnClickListener {
    private final LoyaltyCardFragment target;

    public AddCardClickListener(Object binder, LoyaltyCardFragment target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onAddCardClick();
    }
}
